package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ConnectionPoolTest {

	static final String CHAIN = "DataContextChain=" + SampleTables.class.getName();

	@Test
	void closingAPooledConnectionGivesItsEngineConnectionToTheNextOne() throws Exception {
		String url = "jdbc:ebay:UseConnectionPooling=true;" + CHAIN;
		SessionContext first = (SessionContext) DriverManager.getConnection(url);
		SessionContext busy = (SessionContext) DriverManager.getConnection(url);
		Request2 engine = first.connection;
		assertNotSame(engine, busy.connection);
		first.close();
		assertTrue(first.isClosed());
		assertTrue(engine.isOpen());
		try (Connection again = DriverManager.getConnection(url)) {
			assertSame(engine, ((SessionContext) again).connection);
		}
		busy.close();

		SessionContext plain = (SessionContext) DriverManager.getConnection("jdbc:ebay:" + CHAIN);
		Request2 own = plain.connection;
		plain.close();
		assertFalse(own.isOpen());
	}

	@Test
	void aFullPoolRefusesAfterItsWaitTime() throws Exception {
		String url = "jdbc:ebay:UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1;" + CHAIN;
		try (Connection only = DriverManager.getConnection(url)) {
			SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
			assertTrue(e.getMessage().contains("within 1 seconds"), e.getMessage());
		}
		DriverManager.getConnection(url).close();
	}
}
