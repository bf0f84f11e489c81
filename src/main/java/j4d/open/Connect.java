/*
 * Runs the client from start to finish. It connects to the loopback address through
 * opDriverManager and starts one process. It then prints the table count and each table's number,
 * record count and name. After a key press it stops the process and closes the connection.
 */
package j4d.open;

public class Connect
{

  public static void main(String argv[])
  {
    opProcess sProcess;
    opConnection con = null;
   
    opDriverManager manager = new opDriverManager();
    try
    {
      System.out.println("Debut de Connect");
      con = manager.getConnection("127.0.0.1");
      System.out.println("getConnection termine");

      sProcess = con.startProcess("station1","serjgjgjgiy","temhhghnikov","description1");
      System.out.println("process 1 lance");
      displaySomeStatistics(sProcess);
      // Blocks until a byte arrives on standard input, keeping the process alive until the user
      // acts.
      System.in.read();
      con.stopProcess(sProcess);
      con.CloseConnection();
    }
    catch(opException e)
    {
      System.out.println(e.GetErrorMsg());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private static void displaySomeStatistics(opProcess process)
  {
    int tableCount = 0;
    try
    {
    	// The array is sized from CountTables, then filled by GetTableNames, and the loop bound is
    	// read from mSize after the fill.
    	opTableArray tableArray = new opTableArray(process.CountTables());
    	process.GetTableNames(tableArray);
    	tableCount = tableArray.mSize;
    	System.out.println("There are(is) " + tableCount + " tables in the database");
    	for (int i = 0 ; i < tableCount ; i++)
    	{
    		System.out.println("\nProperties for table #" + i + "\n");
    		opTable table = tableArray.mTableArray[i];
    		displayTableStatistics(process, table);
    	}
    	
    }
    catch (opException ex)
    {
    	System.out.println(ex.GetErrorMsg());
    }
  }
  
  private static void displayTableStatistics(opProcess process, opTable table) throws opException
  {
	  process.GetTableProperties(table);
	  System.out.println("\tmTableNumber=" + table.mTableNumber);
	  
	  opSelection s = process.AllRecords(table);
	  System.out.println("\tmRecordsInTable=" + s.mRecordsInSelection);
	  System.out.println("\tmTableName=" + table.mTableName);
  }
}
