/*
 * Pairs an integer kind with a list of columns. The one-argument constructor starts with an empty
 * list, and getItems returns the live list, so changes made through it show in the group.
 */
package DordeNor;

public class ItemGroup {

    public static final int FIRST_KIND = 1;
    public static final int SECOND_KIND = 2;

    private final int kind;
    private final CloneableList<Column> items;

    public ItemGroup(int kind) {
        this(kind, new CloneableList<Column>());
    }

    public ItemGroup(int kind, CloneableList<Column> items) {
        this.kind = kind;
        this.items = items;
    }

    public int getKind() {
        return kind;
    }

    public CloneableList<Column> getItems() {
        return items;
    }
}
