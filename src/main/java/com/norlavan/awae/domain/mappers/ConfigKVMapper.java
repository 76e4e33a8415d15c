/*
 * Builds one ConfigKV from the current row of a Spring JDBC query, reading the id, key and value
 * columns; rowNum is ignored.
 */
package com.norlavan.awae.domain.mappers;

import com.norlavan.awae.domain.ConfigKV;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ConfigKVMapper implements RowMapper<ConfigKV> {

    @Override
    public ConfigKV mapRow(ResultSet rs, int rowNum) throws SQLException {
        ConfigKV kv = new ConfigKV();
        kv.setId(rs.getInt("id"));
        kv.setKey(rs.getString("key"));
        kv.setValue(rs.getString("value"));
        return kv;
    }
}
