/*
 * Entity for biz_room_type: an id, a name and a text field shuom.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 房间类型
 */
@Data
@TableName("biz_room_type")
public class Mtype {

    private String id;
    private String name;
    private String shuom;
}
