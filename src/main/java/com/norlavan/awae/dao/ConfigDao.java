package com.norlavan.awae.dao;

import com.norlavan.awae.domain.ConfigKV;
import com.norlavan.awae.domain.mappers.ConfigKVMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ConfigDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Returns all config values
     * 
     * @return
     */
    public List<ConfigKV> getAllConfigs() {
        String sql = "SELECT id, key, value FROM config_kv;";
        return jdbcTemplate.query(sql, new ConfigKVMapper());
    }


    /**
     * Returns config value for param - key
     * 
     * @param key
     * @return
     */
    public ConfigKV getConfigByKey(String key) {
        String sql = "SELECT id, key, value FROM config_kv WHERE key = ?;";
        return jdbcTemplate.queryForObject(sql, new Object[] {key}, new ConfigKVMapper());
    }


    /**
     * Updates the config table row where key = param:key to contain the val param:value
     * 
     * @param value
     * @param key
     * @return
     */
    public int updateValueByKey(String value, String key) {
        String q = "UPDATE config_kv SET value = ? WHERE key = ?;";
        return jdbcTemplate.update(q, new Object[] {
            value, key
        });
    }


    public ConfigKV getConfigById(int id) {
        String sql = "SELECT id, key, value FROM config_kv WHERE id = ?";
        return jdbcTemplate.queryForObject(sql, new Object[] {id}, new ConfigKVMapper());
    }

}
