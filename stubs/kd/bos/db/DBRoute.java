/*
 * Stand-in for the host platform's database route (not the platform itself): the JDBC URL is the
 * system property db.url, by default an in-memory H2 database named after the route key and
 * built by the project's script db/scm_src.sql.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBRoute {

    private final String url;

    private DBRoute(String url) {
        this.url = url;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(System.getProperty("db.url",
                "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/scm_src.sql'"));
    }

    Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }
}
