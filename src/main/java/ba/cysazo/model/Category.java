package ba.cysazo.model;

/**
 * A news category of the menu or of the WordPress site. equals and hashCode are left to Object,
 * so each instance is its own HashMap key.
 */
public class Category {

    private int id;
    private int parentId;
    private String name;

    /**
     * sortOrder is passed as 0 by every caller and nothing reads it, so it is not kept.
     */
    public Category(int id, int parentId, String name, int sortOrder) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
