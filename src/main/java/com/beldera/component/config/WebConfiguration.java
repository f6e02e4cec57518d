/*
 * Registers the two request interceptors on their URL patterns and builds the MyBatis-Plus
 * interceptor with a pagination plugin whose database dialect is chosen from the datasource URL.
 * Spring calls addInterceptors while assembling the MVC setup, and the bean method reads the
 * injected url field, so spring.datasource.url must be set.
 */
package com.beldera.component.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.beldera.component.interceptor.LoginInterceptor;
import com.beldera.component.interceptor.WebSiteInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Web 相关配置：拦截器 + MyBatis-Plus 分页插件
 */
@Configuration
public class WebConfiguration implements WebMvcConfigurer {

    @Autowired
    private LoginInterceptor loginInterceptor;
    
    @Autowired
    private WebSiteInterceptor webSiteInterceptor;
    
    /**** 跟随配置文件,自动识别数据库类型 ****/
	@Value("${spring.datasource.url}")
	String url;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The admin paths are kept as one comma-joined string and split into separate Ant
        // patterns; a path left out here is never passed through LoginInterceptor.
        String str = "/merchant/**,/user/**,/minsu/**,/mtype/**,/floor/**,/yuyue/**,/checkin/**,/revenue/**,/roleConfig/**,/menuConfig/**,/notice/**,/tousu/**";
        registry.addInterceptor(loginInterceptor).addPathPatterns(str.split(","));
        
        // Only /webu/personal is matched exactly, while the other front-site prefixes match any
        // subpath; WebSiteInterceptor then lets some of those through without a login.
        String webStr = "/webu/personal,/webu/merchant/**,/webu/user/**,/webu/minsu/**,/webu/mtype/**,/webu/yuyue/**,/webu/notice/**";
        registry.addInterceptor(webSiteInterceptor).addPathPatterns(webStr.split(","));
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // A URL containing "sqlserver", such as one starting jdbc:sqlserver:, selects the SQL
        // Server dialect; every other URL falls back to MySQL paging syntax.
        String dbType = url.contains("sqlserver") ? "sqlserver" : "mysql";
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.getDbType(dbType)));
        return interceptor;
    }

}
