/*
 * News service contract: custom CRUD, a recommend step applied to a given news list, and a top-N
 * query by limit.
 */
package com.beldera.service;

import com.beldera.entity.News;

import java.util.List;

/**
 * <p>
 * 新闻 服务类
 * </p>
 *
 */
public interface NewsService extends MyService<News> {

	List<News> recommend(List<News> news);

    List<News> sqlSelectList(News t);

    int sqlDeleteById(String id);

    int sqlUpdate(News t);

    int sqlSave(News t);

    List<News> topN(int limit);

}
