/*
 * Kinds of item a FileItem can hold; PICTURE maps to IMAGE, and an empty type maps to DIRECTORY.
 */
package unnamed;

public enum FileType {
    IMAGE,
    FILE,
    VIDEO,
    MUSIC,
    DIRECTORY
}
