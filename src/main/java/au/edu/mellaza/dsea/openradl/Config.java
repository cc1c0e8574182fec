/*
 * Reads configuration values by key as an Integer, Date, Boolean, Double or String.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.Date;

public interface Config {

    Integer getInteger(String key);

    Date getDate(String key);

    Boolean getBoolean(String key);

    Double getDouble(String key);

    String getString(String key);
}
