/*
 * Entity for biz_notice with a title, content and a creation time that JSON writes in the server
 * time zone.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 公告
 */
@Data
@TableName("biz_notice")
public class Notice {

    private String id;
    private String title;
    private String content;
    private Date createtime;
}
