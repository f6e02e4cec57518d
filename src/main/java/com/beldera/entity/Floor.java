/*
 * Entity for biz_floor: a plain row of id, name, code, sort number and remark.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 楼层
 */
@Data
@TableName("biz_floor")
public class Floor {

    private String id;
    private String name;
    private String code;
    private Integer sortNum;
    private String remark;
}
