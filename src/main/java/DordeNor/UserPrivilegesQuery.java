/*
 * Builds a list of user privileges: one row for each database and each user with privileges there.
 * Each row holds the user, the database and eleven MySQL-style privilege columns set to "Y" or
 * "N". The rows are wrapped in a list-backed record source using the select and column descriptors
 * given to the constructor. Results are computed anew from the privilege store on each call to
 * execute.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegesQuery extends ExecutableQuery
{
  private final PrivilegeStore privilegeSource;

  public UserPrivilegesQuery(TableSource select, PrivilegeStore privilegeSource, ColumnDescriptor[] columns)
  {
    super(select, null, columns);
    this.privilegeSource = privilegeSource;
  }

  @Override
  public RecordSource execute() throws Exception
  {
    List rows = new ArrayList();
    String[] databases = this.privilegeSource.getDatabases();
    RowBuilder builder = new SimpleRowBuilder();
    // The loop goes through databases first and then users, so rows come out grouped by database
    // in the order the store returns them.
    for (String database : databases) {
      DatabasePrivileges privileges = this.privilegeSource.getDatabasePrivileges(database);
      for (String user : privileges.getUsers()) {
        // Each privilege column is "Y" only when hasPrivilege is true for that user in this
        // database. The same builder is reused for every row, and all columns are set again before
        // each build.
        builder.set("User", user).set("Db", database).set("Select_priv", privileges.hasPrivilege(user, MysqlPrivilege.Select_priv) ? "Y" : "N").set("Insert_priv", privileges.hasPrivilege(user, MysqlPrivilege.Insert_priv) ? "Y" : "N").set("Update_priv", privileges.hasPrivilege(user, MysqlPrivilege.Update_priv) ? "Y" : "N").set("Delete_priv", privileges.hasPrivilege(user, MysqlPrivilege.Delete_priv) ? "Y" : "N").set("Create_priv", privileges.hasPrivilege(user, MysqlPrivilege.Create_priv) ? "Y" : "N").set("Drop_priv", privileges.hasPrivilege(user, MysqlPrivilege.Drop_priv) ? "Y" : "N").set("Grant_priv", privileges.hasPrivilege(user, MysqlPrivilege.Grant_priv) ? "Y" : "N").set("Show_db_priv", privileges.hasPrivilege(user, MysqlPrivilege.Show_db_priv) ? "Y" : "N").set("Show_view_priv", privileges.hasPrivilege(user, MysqlPrivilege.Show_view_priv) ? "Y" : "N").set("Alter_priv", privileges.hasPrivilege(user, MysqlPrivilege.Alter_priv) ? "Y" : "N").set("Lock_tables_priv", privileges.hasPrivilege(user, MysqlPrivilege.Lock_tables_priv) ? "Y" : "N");

        Object row = builder.build();
        rows.add(row);
      }
    }
    return new ListRecordSource(this.select, rows, this.columns);
  }
}
