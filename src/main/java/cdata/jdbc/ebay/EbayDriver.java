package cdata.jdbc.ebay;

import DordeNor.ConfigException;
import DordeNor.ConnectionPoolManager;
import DordeNor.EbayDriverInfo;
import DordeNor.ItemCollector;
import DordeNor.LicenseManager;
import DordeNor.PropertyTable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for URLs jdbc:ebay:Name=Value;... The connection it opens records whether the licence
 * of the driver is in force; without it, statements fail with the licence error.
 */
public class EbayDriver implements Driver {

  static {
    try {
      DriverManager.registerDriver(new EbayDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Hashtable<String, String> props = ItemCollector.parse(url.substring(EbayDriverInfo.urlPrefix.length()));
    if (info != null) {
      for (Map.Entry<Object, Object> e : info.entrySet()) {
        props.put(e.getKey().toString(), e.getValue().toString());
      }
    }
    ConfigException licenseError = null;
    try {
      LicenseManager.checkMachineKey(0, null, new int[1], new String[1], false, new int[1]);
    } catch (ConfigException e) {
      licenseError = e;
    }
    return ConnectionPoolManager.getInstance().connect(props, licenseError);
  }

  public boolean acceptsURL(String url) throws SQLException {
    return url != null && url.regionMatches(true, 0, EbayDriverInfo.urlPrefix, 0, EbayDriverInfo.urlPrefix.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    Hashtable<String, String> given = acceptsURL(url)
        ? ItemCollector.parse(url.substring(EbayDriverInfo.urlPrefix.length())) : new Hashtable<String, String>();
    PropertyTable table = EbayDriverInfo.getConnectionProperties();
    DriverPropertyInfo[] result = new DriverPropertyInfo[table.size()];
    for (int i = 0; i < table.size(); i++) {
      Map<String, String> row = table.getRow(i);
      String name = row.get("PropertyName");
      String value = info != null && info.getProperty(name) != null ? info.getProperty(name) : given.get(name);
      DriverPropertyInfo p = new DriverPropertyInfo(name, value != null ? value : row.get("Default"));
      p.description = row.get("ShortDescription");
      p.required = Boolean.parseBoolean(row.get("Required"));
      String values = row.get("Values");
      p.choices = values == null || values.length() == 0 ? null : values.split(",");
      result[i] = p;
    }
    return result;
  }

  public int getMajorVersion() {
    return Integer.parseInt(EbayDriverInfo.getInfoValue("Version").split("\\.")[0]);
  }

  public int getMinorVersion() {
    return Integer.parseInt(EbayDriverInfo.getInfoValue("Version").split("\\.")[1]);
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
