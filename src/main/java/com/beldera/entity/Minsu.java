/*
 * Room entity mapped to biz_room. Besides its columns it holds the related staff, room type and
 * floor objects and two computed values, all filled in by code and never stored.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 房间
 */
@Data
@TableName("biz_room")
public class Minsu {

    private String id;
    private String showpic;
    private String showtitle;
    private String showdesc;
    private String showdetail;
    private Date publishtime;
    private String vv;
    private String pic;
    private String name;
    private String numb;
    private String type;
    private Double price;
    private Integer count;
    private String roomStatus;
    private String floorId;
    private String sjid;
    private String typeid;
    private String place;
    private String sheshi;
    /**
     * exist = false keeps this field and the Frn, available and smallTip fields below out of the
     * SQL that MyBatis-Plus generates for this table.
     */
    @TableField(exist = false)
    private Merchant sjidFrn;
    @TableField(exist = false)
    private Mtype typeidFrn;
    @TableField(exist = false)
    private Floor floorIdFrn;
    @TableField(exist = false)
    private Boolean available;
    @TableField(exist = false)
    private String smallTip;
}
