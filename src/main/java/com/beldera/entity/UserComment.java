/*
 * Entity for tb_user_comment that maps only the id column.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 评论
 */
@Data
@TableName("tb_user_comment")
public class UserComment {

    private String id;
}
