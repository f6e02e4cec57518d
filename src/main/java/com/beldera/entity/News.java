/*
 * Entity for tb_news that maps only the id column.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 新闻
 */
@Data
@TableName("tb_news")
public class News {

    private String id;
}
