package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the Kingdee BOS platform: the lines of one entry; lines are numbered by {@code seq} from 1.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject addNew() {
        DynamicObject line = new DynamicObject(type);
        line.set("seq", size() + 1);
        add(line);
        return line;
    }
}
