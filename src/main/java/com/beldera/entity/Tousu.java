/*
 * Feedback entity for biz_feedback, sent by a customer (userid) to a staff member (shangjid). The
 * two Frn fields carry the loaded User and Merchant and are not columns.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 客户反馈
 */
@Data
@TableName("biz_feedback")
public class Tousu {

    private String id;
    private String userid;
    private String shangjid;
    private String title;
    private String content;
    private Date createtime;
    private String reply;
    @TableField(exist = false)
    private User useridFrn;
    @TableField(exist = false)
    private Merchant shangjidFrn;
}
