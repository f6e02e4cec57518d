/*
 * Entity for tb_star that maps only the id column.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 收藏
 */
@Data
@TableName("tb_star")
public class Star {

    private String id;
}
