/*
 * Reads and writes key/value settings through the config DAO, and tells SessionService when
 * advanced_auth changes so that it rebuilds its auth strategy. Startup replaces the stored
 * "secret" with a fresh key, so tokens sealed before a restart no longer decrypt.
 */
package com.norlavan.awae.service;

import com.norlavan.awae.dao.ConfigDao;
import com.norlavan.awae.domain.ConfigKV;
import com.norlavan.awae.util.SecurityTools;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigService {

    private static final Logger logger = LoggerFactory.getLogger(ConfigService.class);

    @Autowired
    private ConfigDao dao;

    @Autowired
    private SessionService session;

    @PostConstruct
    public void init() {
        logger.info("Regenerating encryption key");
        String key = SecurityTools.getNewKey();
        // The DAO takes the value first and the key second, so this stores the new key under
        // "secret".
        int count = dao.updateValueByKey(key, "secret");
        logger.info("Records updated: " + count);
    }

    public String getConfigValue(String key) {
        return dao.getConfigByKey(key).getValue();
    }

    public int getConfigValueAsInt(String key) {
        // Throws NumberFormatException if the stored value is not a decimal integer.
        return Integer.parseInt(dao.getConfigByKey(key).getValue());
    }

    public void notifyListeners(String key) {
        if (key.equalsIgnoreCase("advanced_auth")) {
            logger.info("Resetting Auth Strategy!");
            session.resetStrategy();
        }
    }

    public List<ConfigKV> getAllAsList() {
        return dao.getAllConfigs();
    }

    public ConfigKV getKVById(int id) {
        return dao.getConfigById(id);
    }

    public int updateValueByKey(String key, String value) {
        // Listeners run only when the DAO reports at least one updated row, so writing to an
        // unknown key triggers nothing.
        int count = dao.updateValueByKey(value, key);
        if( count != 0 ) {
            this.notifyListeners(key);
        }
        return count;
    }

}
