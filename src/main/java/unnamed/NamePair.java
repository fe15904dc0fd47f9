/*
 * Holds two strings that are compared by value. equals and hashCode agree, and a null in a slot
 * equals only a null in the same slot of the other pair.
 */
package unnamed;

class NamePair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String last) {
        this.second = last;
    }

    public String toString() {
        // A null part prints as "null", so a pair with only first set to "Ann" prints "Ann null".
        return first + " " + second;
    }

    @Override
    public int hashCode() {
        // Adding the two hashes makes the result the same whichever order the parts come in, so
        // ("a","b") and ("b","a") share a hash code although equals tells them apart.
        int result = 0;

        result += (first == null) ? 0 : first.hashCode();
        result += (second == null) ? 0 : second.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain NamePair.
        if (getClass() != obj.getClass()) {
            return false;
        }
        NamePair other = (NamePair) obj;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }
}
