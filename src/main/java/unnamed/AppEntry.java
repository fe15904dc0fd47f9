/*
 * Mutable holder for a name, a path and a size, each with its own setter. Equality and hashing
 * look only at name and path, so two entries that differ only in size are equal. Changing the name
 * or path of an entry that is already in a hash-based collection stops it being found.
 */
package unnamed;

public class AppEntry {
    private String name;
    private String path;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AppEntry(){
    }

    public AppEntry(String name){
        this.name = name;
    }

    public AppEntry(String path, long size){
        this.path = path;
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppEntry appEntry = (AppEntry) o;

        // This comparison is null-safe: two null names match, but a null name and a non-null name
        // do not. Size is never compared.
        if (name != null ? !name.equals(appEntry.name) : appEntry.name != null){ return false;}
        if (path != null ? !path.equals(appEntry.path) : appEntry.path != null) {return false;}

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}
