/*
 * Entity for biz_checkin linking an order, a user and a room with stay times, guest count,
 * deposit, status and remark.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 入住登记
 */
@Data
@TableName("biz_checkin")
public class Checkin {

    private String id;
    private String orderId;
    private String userid;
    private String minid;
    private Date checkinTime;
    private Date checkoutTime;
    private Integer guestCount;
    private Double deposit;
    private String status;
    private String remark;
}
