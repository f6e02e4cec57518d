/*
 * Reservation entity for biz_reservation linking a customer, a room and a staff member with stay
 * dates, guests, contact, prices, status and rating.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 预订订单
 */
@Data
@TableName("biz_reservation")
public class Yuyue {

    private String id;
    private String userid;
    private String minid;
    private Date shij;
    private Date checkinTime;
    private Date checkoutTime;
    private String shangjid;
    private Double price;
    private Integer count;
    private Integer guestCount;
    private String contactName;
    private String contactPhone;
    private Double tprice;
    private String status;
    private String score;
    private String pingj;
    private Date createtime;
    /**
     * These three fields hold the loaded customer, room and staff objects, filled in by code and
     * absent from the table.
     */
    @TableField(exist = false)
    private User useridFrn;
    @TableField(exist = false)
    private Minsu minidFrn;
    @TableField(exist = false)
    private Merchant shangjidFrn;
}
