/*
 * Starts the Spring Boot application and registers the MyBatis mappers under com.beldera.mapper.
 * It also adds a Jackson customizer so JSON dates use the JVM default time zone.
 */
package com.beldera;

import java.util.TimeZone;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@MapperScan("com.beldera.mapper")
public class BelderaApplication {

    public static void main(String[] args) {
        SpringApplication.run(BelderaApplication.class, args);
    }

    /**
     * JSON 日期按服务器时区读写，与 DateUtil 及入住天数计算一致
     */
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer jacksonTimeZone() {
        // TimeZone.getDefault() is read when the ObjectMapper builder is customized, so a later
        // change to the default zone does not reach JSON.
        return builder -> builder.timeZone(TimeZone.getDefault());
    }
}
