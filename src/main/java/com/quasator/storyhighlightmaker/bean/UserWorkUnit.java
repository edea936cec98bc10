package com.quasator.storyhighlightmaker.bean;

/**
 * A saved work: its project JSON and cover paths.
 */
public class UserWorkUnit {
    public long id;
    public String projectJson;
    public String cover;
    public long saveDate;

    public UserWorkUnit copyFile() {
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = id;
        unit.projectJson = projectJson;
        unit.cover = cover;
        unit.saveDate = saveDate;
        return unit;
    }
}
