/*
 * Holds the application name, version and date as a Spring bean and exposes it through a static
 * accessor. Once Spring has set the properties, afterPropertiesSet logs them and registers this
 * bean as the shared instance, and getInstance returns it from then on.
 */
package au.edu.mellaza.dsea.openradl;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class AboutOpenRADL implements InitializingBean {

    private static AboutOpenRADL instance = null;

    /**
     * Until a bean has registered itself, each call returns a fresh unconfigured object whose
     * version and date are null.
     */
    public static AboutOpenRADL getInstance() {
        AboutOpenRADL result = instance;
        if (result == null) {
            // Should not get here since Spring will initialise the singleton
            result = new AboutOpenRADL();
        }
        return result;
    }

    public static void setInstance(AboutOpenRADL about) {
        instance = about;
    }

    private AboutOpenRADL() {
        log = Logger.getLogger(getClass().getName());
    }

    private String name = "OpenRADL";
    private Logger log = null;

    private String date = null;

    private String version = null;

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void afterPropertiesSet() throws Exception {
        this.log.debug("Application: " + this.name);
        this.log.debug("Version:     " + this.version);
        this.log.debug("Date:        " + this.date);
        setInstance(this);
    }
}
