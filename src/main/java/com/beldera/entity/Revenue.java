/*
 * Entity for biz_revenue: one payment line tied to an order by orderId, with item, amount, pay
 * type, time and status.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 营业流水
 */
@Data
@TableName("biz_revenue")
public class Revenue {

    private String id;
    private String orderId;
    private String itemName;
    private Double amount;
    private String payType;
    private Date payTime;
    private String status;
    private String remark;
}
