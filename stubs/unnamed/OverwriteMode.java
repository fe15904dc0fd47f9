// Stand-in for the OneDrive client library (and its server), which can't be had here.
package unnamed;

public enum OverwriteMode {
	Overwrite,
	DoNotOverwrite
}
