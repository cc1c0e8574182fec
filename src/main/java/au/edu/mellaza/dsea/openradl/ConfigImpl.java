/*
 * Resolves configuration values from a Spring MessageSource for the configured locale and parses
 * them into typed values. Each typed getter reads the raw text through getString and returns null
 * when that text is missing or empty. When parsing fails, the getter logs the error and returns
 * null. Spring injects the source, locale and date format, and afterPropertiesSet then registers
 * the bean as the static instance.
 */
package au.edu.mellaza.dsea.openradl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;

public class ConfigImpl implements Config, InitializingBean {

    private Logger log = Logger.getLogger(getClass().getName());

    private static ConfigImpl instance;

    private ConfigImpl() {
        super();
    }

    /**
     * Until Spring has registered the bean, each call returns a new instance with no source,
     * locale or date format.
     */
    public static ConfigImpl getInstance() {
        ConfigImpl result = instance;
        if (result == null) {
            // Should not get here as Spring will initialise the singleton
            result = new ConfigImpl();
        }
        return result;
    }

    public static void setInstance(ConfigImpl config) {
        instance = config;
    }

    public void afterPropertiesSet() throws Exception {
        setInstance(this);
    }

    /**
     * Case is ignored, so "TRUE" and "False" both parse, but any other text, such as "yes", gives
     * null rather than false.
     */
    public Boolean getBoolean(String key) {
        Boolean result = null;
        String value = getString(key);
        if (value != null && value.length() > 0) {
            if (value.equalsIgnoreCase("true")) {
                result = new Boolean(true);
            } else if (value.equalsIgnoreCase("false")) {
                result = new Boolean(false);
            }
        }
        return result;
    }

    /**
     * A new formatter is built on each call from the injected pattern and locale; a value that
     * does not match the pattern is logged and gives null.
     */
    public Date getDate(String key) {
        Date result = null;
        String value = getString(key);
        if (value != null && value.length() > 0) {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat(getDateFormat(), locale);
                result = sdf.parse(value);
            } catch (Exception ex) {
                log.error("failed with: " + ex.getMessage());
                result = null;
            }
        }
        return result;
    }

    public Double getDouble(String key) {
        Double result = null;
        String value = getString(key);
        if (value != null && value.length() > 0) {
            try {
                result = Double.valueOf(value);
            } catch (NumberFormatException ex) {
                log.error("failed with: " + ex.getMessage());
                result = null;
            }
        }
        return result;
    }

    /**
     * Decimal text such as "3.5", or a number outside the int range, fails to parse here, is
     * logged and gives null.
     */
    public Integer getInteger(String key) {
        Integer result = null;
        String value = getString(key);
        if (value != null && value.length() > 0) {
            try {
                result = new Integer(value);
            } catch (NumberFormatException ex) {
                log.error("failed with: " + ex.getMessage());
                result = null;
            }
        }
        return result;
    }

    /**
     * A null or empty key gives null without consulting the source. A message equal to the key
     * itself is treated as absent, so a key whose value is its own name cannot be read.
     */
    public String getString(String name) {
        String result = null;
        if (name != null && name.length() > 0) {
            result = getSource().getMessage(name, null, getLocale());
            if (result.equals(name)) {
                // dont inject the name for a key
                result = null;
            }
        }
        return result;
    }

    private MessageSource source;

    public void setSource(MessageSource source) {
        this.source = source;
    }

    public MessageSource getSource() {
        return source;
    }

    private Locale locale;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    private String dateFormat;

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

}
