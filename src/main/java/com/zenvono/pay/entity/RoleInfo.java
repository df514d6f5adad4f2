/*
 * Plain serializable holder for a game role's zone, role id, name and level, with public fields
 * and no logic.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 游戏角色信息，上报角色成功后保存在当前用户上
 */
public class RoleInfo implements Serializable {
    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public int roleLevel;
}
