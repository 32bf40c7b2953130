/*
 * Holds a game role's details as settable fields and serializes them to a JSON string through
 * toString. Only some fields have getters; the rest are read only through that JSON.
 */
package com.wellaza.sdk.core.openApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏角色信息，由 ddOpenSubmitUserInfo 提交。
 */
public class UserInfo {
    private String balance;
    private String lv;
    private String partyName;
    private String roleCreateTime;
    private String roleId;
    private String roleName;
    private String vip;
    /**
     * Primitive, so it is 0 until set and always present in the JSON.
     */
    private int zoneId;
    private String zoneName;

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    @Override
    public String toString() {
        // JSONObject.put drops a key whose value is null, so unset string fields are left out;
        // e.g. with only roleId "7" set, the object holds just roleId "7" and zoneId 0.
        JSONObject json = new JSONObject();
        try {
            json.put("balance", balance);
            json.put("lv", lv);
            json.put("partyName", partyName);
            json.put("roleCreateTime", roleCreateTime);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("vip", vip);
            json.put("zoneId", zoneId);
            json.put("zoneName", zoneName);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and whatever was put so far is
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
