/*
 * Pairs an integer slot with an optional name; two keys are equal only when both slot and name
 * match, and null names count as equal.
 */
package photo.view.hd.gallery.entity;

import java.util.Objects;

public class NamedKey {

    private int key = 0;
    private String name = null;

    public NamedKey(int slot) {
        key = slot;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    /**
     * The name feeds hashCode, so changing it after the key is stored in a hash-based collection
     * makes it unfindable there.
     */
    public void setName(String n) {
        name = n;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NamedKey.class != o.getClass()) return false;
        NamedKey namedKey = (NamedKey) o;
        return key == namedKey.key && Objects.equals(name, namedKey.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, name);
    }
}
