package DordeNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class FunctionsTest {

	private static final Hashtable<String, ExpressionFunction> SQL = BuiltinFunctions.create();

	private static Object call(String name, Object... args) throws Exception {
		return SQL.get(name).invoke(args);
	}

	@Test
	void sqlFunctionsComputeTheirValues() throws Exception {
		assertEquals(13.0, call("ROUND", 12.5));
		assertEquals(1.0E-5, call("ROUND", 0.00001, 5));
		assertEquals(2.56, call("ROUND", 2.567, 2, 1));
		assertEquals(1.5E-5, call("ROUND", "1.5E-5", 6));
		assertEquals(3, call("CHAR_LENGTH", "abc"));
		assertEquals(32, call("DAYOFYEAR", "2026-02-01"));
		assertEquals(6, call("CHARINDEX", "c", "abcabc", 4));
		assertEquals("ef", call("RIGHT", "abcdef", 2));
		assertEquals((short) -5, call("NEGATE", (short) 5));
		assertEquals(new TextPattern(2026, 2, 1), call("DATE_TRUNC2", "week", "2026-02-05 10:30:00"));
		assertEquals(new TextPattern(2026, 1, 2), call("STRTODATE", "01/02/2026", "MM/dd/yyyy"));
		assertEquals(true, call("ISDATE", "2026-02-01"));
		assertEquals(false, call("ISDATE", ""));
	}

	@Test
	void formatterFunctionsRunAsSqlFunctions() throws Exception {
		assertEquals("AB", call("UPPER", "ab"));
		assertEquals("bcd", call("SUBSTRING", "abcdef", 2, 3));
		assertEquals("[a]]b]", call("QUOTENAME", "a]b"));
		assertEquals("x ", call("LTRIM", "  x "));
		assertEquals(Math.exp(0.1), (Double) call("EXP", 0.1), 1e-15);
		assertTrue(call("GETDATE") instanceof TextPattern);
		assertEquals(new TextPattern(2026, 2, 1), call("DATEFROMPARTS", 2026, 2, 1));
		assertEquals(new TextPattern(2026, 2, 1, 13, 5, 0), call("SMALLDATETIMEFROMPARTS", 2026, 2, 1, 13, 5));
	}

	@Test
	void nullArgumentsGiveNull() throws Exception {
		assertNull(call("ROUND", (Object) null));
		assertNull(call("YEAR", (Object) null));
		assertNull(call("RIGHT", null, 2));
		assertNull(call("STRTODATE", null, "yyyy"));
		assertNull(call("UPPER", (Object) null));
	}

	@Test
	void wrongArgumentsAreErrors() throws Exception {
		assertTrue(assertThrows(ConfigException.class, () -> call("ROUND")).getMessage().contains("at least 1"));
		assertTrue(assertThrows(ConfigException.class, () -> call("UPPER", "a", "b")).getMessage().contains("at most 1"));
		assertThrows(EngineException.class, () -> call("SQRT", "abc"));
		assertThrows(EngineException.class, () -> call("YEAR", "no date"));
		assertThrows(ConfigException.class, () -> call("RIGHT", "abc", -1));
		assertThrows(ConfigException.class, () -> call("DATE_TRUNC2", "fortnight", "2026-01-01"));
		assertThrows(ConfigException.class, () -> call("NEGATE", "x"));
	}
}
