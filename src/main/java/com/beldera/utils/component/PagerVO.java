/*
 * Copies the paging numbers and the record list out of a MyBatis-Plus IPage into a plain object
 * for JSON.
 */
package com.beldera.utils.component;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;

/**
 * 分页结果：当前页、每页条数、总数、本页数据，以及列表附带的统计说明
 */
@Data
public class PagerVO<T> {

    private long current;
    private long size;
    private long total;
    private List<T> records;
    private String statisticInfo;

    public PagerVO(IPage<T> page) {
        this.current = page.getCurrent();
        this.size = page.getSize();
        this.total = page.getTotal();
        // statisticInfo is not set here and stays null until a caller fills it.
        this.records = page.getRecords();
    }
}
