package kd.bos.entity.validate;

/**
 * Stand-in for the Kingdee BOS platform: the level of a validation message.
 */
public enum ErrorLevel {
    Error, FatalError
}
