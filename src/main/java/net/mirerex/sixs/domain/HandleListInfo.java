/*
 * Plain getter-and-setter holder for one appointment row of a status list; all values are text,
 * including the id.
 */
package net.mirerex.sixs.domain;

/**
 * 状态列表中的一条预约
 */
public class HandleListInfo {

    /**
     * Kept as text, so compare ids with equals rather than as numbers.
     */
    private String id; //编号
    private String username; //用户
    private String carnum; //车牌号
    private String servicetype; //服务类型
    private String name; //车型, 只有试驾有

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
