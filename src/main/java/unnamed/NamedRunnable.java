/*
 * Pairs a Runnable with a name, and both equality and hashing use only the name, so two wrappers
 * with the same name count as equal even when their tasks differ.
 */
package unnamed;

class NamedRunnable {
	private Runnable task;
	private String name;
	public NamedRunnable(Runnable task, String name) {
		this.task = task;
		this.name = name;
  }
	public Runnable getTask() {
		return this.task;
  }
	public String getName() {
		return this.name;
  }
	/**
	 * Based on the name alone, which matches equals; a null name hashes as 0, giving 31.
	 */
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
  }
	/**
	 * Two null names are equal. A subclass instance never equals a NamedRunnable, because the
	 * classes must match exactly.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
    }
		if (obj == null) {
			return false;
    }
		if (getClass() != obj.getClass()) {
			return false;
    }
		NamedRunnable other = (NamedRunnable)obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
      }
    } else if (!this.name.equals(other.name)) {
			return false;
    }
		return true;
  }
}
