/*
 * Entity for tb_menu_config; roleCodes holds several role codes in one string, which tests send as
 * "admin, merchant".
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 菜单配置
 */
@Data
@TableName("tb_menu_config")
public class MenuConfig {

    private String id;
    private String name;
    private String path;
    private String roleCodes;
    private Integer sortNum;
    private String remark;
}
