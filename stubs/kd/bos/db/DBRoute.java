package kd.bos.db;

/**
 * Stand-in for the Kingdee BOS platform: the route of a database; the stand-in has one database.
 */
public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
