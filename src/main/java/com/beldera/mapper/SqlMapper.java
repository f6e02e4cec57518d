/*
 * Runs whole SQL strings and maps their name and value columns to Dto rows. Echart then groups
 * those rows for one dashboard card or chart.
 */
package com.beldera.mapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 执行统计 SQL，结果取 name、value 两列（工作台卡片与图表）
 */
public interface SqlMapper {

    /**
     * ${sql} pastes the string into the statement as is, so the caller supplies the complete
     * query.
     */
    @Select("${sql}")
    List<Dto> exec(@Param("sql") String sql);

    @Data
    class Dto {
        private String name;
        private Double value;
    }

    /**
     * 一张卡片（type n，取 value）或一张图表（line / bar / pie，取 names 与 values）
     */
    @Data
    class Echart {
        private String name;
        private String type;
        private String value;
        private List<Dto> dtos = new ArrayList<>();
        private List<String> names = new ArrayList<>();
        private List<Double> values = new ArrayList<>();

        /**
         * Rebuilds names and values from dtos in the same order; clearing first means repeated
         * calls do not duplicate entries.
         */
        public Echart init() {
            names.clear();
            values.clear();
            for (Dto dto : dtos) {
                names.add(dto.getName());
                values.add(dto.getValue());
            }
            return this;
        }
    }
}
