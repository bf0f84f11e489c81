/*
 * Stand-in for the database server (the real one cannot be had here). The server's own method
 * language cannot run here, so ExecuteOnServer (request 146) runs a method from this table of
 * methods written in Java instead. Each method gets its server process, whose variables it sets,
 * and the positional parameters as { type code, value }.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

final class ServerMethods
{
	private static final Map<String, BiConsumer<Database.Process, List<Object[]>>> METHODS =
		new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static
	{
		// The method com.nordavio.jdbc.Test calls: jdbc_Result = $1 + 1, nSecondValue = 2 * $1, and
		// spErrCode = 0 last, which CallableStatementImpl.execute waits for.
		METHODS.put("JDBCTest", (p, params) ->
		{
			int value = (Integer) Database.convert(params.get(0)[1], 9);
			p.setVar("jdbc_Result", 9, value + 1);
			p.setVar("nSecondValue", 9, value * 2);
			p.setVar("spErrCode", 9, 0);
		});
	}

	/** Runs the method in the process; an unknown method or a missing parameter is refused with -9958. */
	static void run(String method, Database.Process process, List<Object[]> params)
	{
		BiConsumer<Database.Process, List<Object[]>> m = METHODS.get(method);
		if (m == null)
			throw new Database.Fault(-9958);
		try
		{
			m.accept(process, params);
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new Database.Fault(-9958);
		}
	}
}
