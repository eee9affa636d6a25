package DordeNor;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegesQuery extends ExecutableQuery
{
  private final PrivilegeStore privilegeSource;

  public UserPrivilegesQuery(TableSource paramSelectClause, PrivilegeStore paramPrivilegeStore, ColumnDescriptor[] paramArrayOfOutputColumn)
  {
    super(paramSelectClause, null, paramArrayOfOutputColumn);
    this.privilegeSource = paramPrivilegeStore;
  }

  @Override
  public RecordSource execute() throws Exception
  {
    List localList = new ArrayList();
    String[] arrayOfString1 = this.privilegeSource.getDatabases();
    RowBuilder localRowBuilder = new SimpleRowBuilder();
    for (String str : arrayOfString1) {
      DatabasePrivileges localDatabasePrivileges = this.privilegeSource.getDatabasePrivileges(str);
      for (String localObject : localDatabasePrivileges.getUsers()) {
        localRowBuilder.set("User", localObject).set("Db", str).set("Select_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Select_priv) ? "Y" : "N").set("Insert_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Insert_priv) ? "Y" : "N").set("Update_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Update_priv) ? "Y" : "N").set("Delete_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Delete_priv) ? "Y" : "N").set("Create_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Create_priv) ? "Y" : "N").set("Drop_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Drop_priv) ? "Y" : "N").set("Grant_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Grant_priv) ? "Y" : "N").set("Show_db_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Show_db_priv) ? "Y" : "N").set("Show_view_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Show_view_priv) ? "Y" : "N").set("Alter_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Alter_priv) ? "Y" : "N").set("Lock_tables_priv", localDatabasePrivileges.hasPrivilege(localObject, MysqlPrivilege.Lock_tables_priv) ? "Y" : "N");

        Object localRow = localRowBuilder.build();
        localList.add(localRow);
      }
    }
    return new ListRecordSource(this.select, localList, this.columns);
  }
}
