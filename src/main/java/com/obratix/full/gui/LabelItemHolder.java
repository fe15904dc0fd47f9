/*
 * Groups one inflated row's views; img is set only for preview layouts.
 */
package com.obratix.full.gui;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class LabelItemHolder {
	TextView title;
	CheckBox chkTitle;
	ImageButton img;
	ImageView imgNice;
}
