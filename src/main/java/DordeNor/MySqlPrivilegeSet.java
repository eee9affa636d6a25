/*
 * Keeps a grant state for each privilege in one privilege set and maps privilege keywords to
 * privilege values. The static table parses names case-insensitively by upper-casing the input,
 * and some synonyms share one value. The instance map records the states set through setPrivilege
 * and answers NO for any privilege never set.
 */
package DordeNor;

import java.util.HashMap;

final class MySqlPrivilegeSet extends BasePrivilegeSet {
    /**
     * Includes aliases: GRANT and GRANT OPTION share one value, as do SHOW and SHOW DATABASES. ALL
     * has its own value, which allPrivileges does not list.
     */
    private static final HashMap<String, MysqlPrivilege> privilegeByName = new HashMap<>();
    /**
     * Each individual privilege, without the ALL value and without the unknown value.
     */
    public static final MysqlPrivilege[] allPrivileges = {MysqlPrivilege.Alter_priv, MysqlPrivilege.Alter_routine_priv, MysqlPrivilege.Create_priv, MysqlPrivilege.Create_routine_priv, MysqlPrivilege.Create_tablespace_priv, MysqlPrivilege.Create_tmp_table_priv, MysqlPrivilege.Create_user_priv, MysqlPrivilege.Create_view_priv, MysqlPrivilege.Delete_priv, MysqlPrivilege.Drop_priv, MysqlPrivilege.Event_priv, MysqlPrivilege.Execute_priv, MysqlPrivilege.File_priv, MysqlPrivilege.Grant_priv, MysqlPrivilege.Index_priv, MysqlPrivilege.Insert_priv, MysqlPrivilege.Lock_tables_priv, MysqlPrivilege.Proxies_priv, MysqlPrivilege.References_priv, MysqlPrivilege.Reload_priv, MysqlPrivilege.Repl_client_priv, MysqlPrivilege.Repl_slave_priv, MysqlPrivilege.Select_priv, MysqlPrivilege.Show_db_priv, MysqlPrivilege.Show_view_priv, MysqlPrivilege.Shutdown_priv, MysqlPrivilege.Super_priv, MysqlPrivilege.Trigger_priv, MysqlPrivilege.Update_priv};
    private final HashMap<MysqlPrivilege, GrantState> privileges;

    static {
        privilegeByName.put("ALL", MysqlPrivilege.All_priv);
        privilegeByName.put("ALTER", MysqlPrivilege.Alter_priv);
        privilegeByName.put("ALTER ROUTINE", MysqlPrivilege.Alter_routine_priv);
        privilegeByName.put("CREATE", MysqlPrivilege.Create_priv);
        privilegeByName.put("CREATE ROUTINE", MysqlPrivilege.Create_routine_priv);
        privilegeByName.put("CREATE TABLESPACE", MysqlPrivilege.Create_tablespace_priv);
        privilegeByName.put("CREATE TEMPORARY TABLES", MysqlPrivilege.Create_tmp_table_priv);
        privilegeByName.put("CREATE USER", MysqlPrivilege.Create_user_priv);
        privilegeByName.put("CREATE VIEW", MysqlPrivilege.Create_view_priv);
        privilegeByName.put("DELETE", MysqlPrivilege.Delete_priv);
        privilegeByName.put("DROP", MysqlPrivilege.Drop_priv);
        privilegeByName.put("EVENT", MysqlPrivilege.Event_priv);
        privilegeByName.put("EXECUTE", MysqlPrivilege.Execute_priv);
        privilegeByName.put("FILE", MysqlPrivilege.File_priv);
        privilegeByName.put("GRANT OPTION", MysqlPrivilege.Grant_priv);
        privilegeByName.put("GRANT", MysqlPrivilege.Grant_priv);
        privilegeByName.put("INDEX", MysqlPrivilege.Index_priv);
        privilegeByName.put("INSERT", MysqlPrivilege.Insert_priv);
        privilegeByName.put("LOCK TABLES", MysqlPrivilege.Lock_tables_priv);
        privilegeByName.put("PROXY", MysqlPrivilege.Proxies_priv);
        privilegeByName.put("REFERENCES", MysqlPrivilege.References_priv);
        privilegeByName.put("RELOAD", MysqlPrivilege.Reload_priv);
        privilegeByName.put("REPLICATION CLIENT", MysqlPrivilege.Repl_client_priv);
        privilegeByName.put("REPLICATION SLAVE", MysqlPrivilege.Repl_slave_priv);
        privilegeByName.put("SELECT", MysqlPrivilege.Select_priv);
        privilegeByName.put("SHOW", MysqlPrivilege.Show_db_priv);
        privilegeByName.put("SHOW DATABASES", MysqlPrivilege.Show_db_priv);
        privilegeByName.put("SHOW VIEW", MysqlPrivilege.Show_view_priv);
        privilegeByName.put("SHUTDOWN", MysqlPrivilege.Shutdown_priv);
        privilegeByName.put("SUPER", MysqlPrivilege.Super_priv);
        privilegeByName.put("TRIGGER", MysqlPrivilege.Trigger_priv);
        privilegeByName.put("UPDATE", MysqlPrivilege.Update_priv);
    }

    /**
     * Returns Unknown_priv for null or unrecognized names. Spacing must match exactly, so "ALTER
     * ROUTINE" written with two spaces is unknown. Example: "create view" upper-cases to CREATE
     * VIEW and gives Create_view_priv.
     */
    public static MysqlPrivilege parsePrivilege(String value) {
        if (null == value) {
            return MysqlPrivilege.Unknown_priv;
        }
        if (privilegeByName.containsKey(value.toUpperCase())) {
            return privilegeByName.get(value.toUpperCase());
        }
        return MysqlPrivilege.Unknown_priv;
    }

    public MySqlPrivilegeSet(String value) {
        this(value, new HashMap<MysqlPrivilege, GrantState>());
    }

    /**
     * Private so that clone can hand over a copy of the map together with the base value.
     */
    private MySqlPrivilegeSet(String value, HashMap<MysqlPrivilege, GrantState> privileges) {
        super(value);
        this.privileges = privileges;
    }

    @Override
    public void setPrivilege(MysqlPrivilege privilege, GrantState value) {
        this.privileges.put(privilege, value);
    }

    @Override
    public GrantState getPrivilege(MysqlPrivilege privilege) {
        if (this.privileges.containsKey(privilege)) {
            return this.privileges.get(privilege);
        }
        return GrantState.NO;
    }

    @Override
    public Object clone() {
        // HashMap.clone copies the map but not the state objects it holds; states are replaced
        // with put rather than changed, so later setPrivilege calls on either set do not affect
        // the other.
        return new MySqlPrivilegeSet(a(), (HashMap) this.privileges.clone());
    }
}
