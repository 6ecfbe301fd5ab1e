package kd.bos.dataentity.entity;

/**
 * Stand-in for the Kingdee BOS platform: the base of the data entities.
 */
public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
