/*
 * Reads one quest screen from a windows-1251 resource file into fields: body text, parallel arrays
 * of action labels and target files, and an image name. Each block begins with a line that is read
 * and skipped, then a count, then its lines; the image block has just the skipped line and the
 * name.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

public class Screen
{
	int TextLength;
	int ActionsLength;
	String Text;
	String[] Actions;
	String[] ActionsFiles;
	String Image;
	
	public void LoadFromFile(String Filename)
	{
		Text = null;
		Actions = null;
		ActionsFiles = null;
		try
		{
			// A missing resource makes the reader constructor throw; the catch below leaves Text
			// and the arrays null and Image at its previous value.
			InputStream is = getClass().getResourceAsStream(Filename);
		    InputStreamReader isr = new InputStreamReader(is,"windows-1251");
	
		    ReadString(isr);
		    try
	        {
	             // A count that fails to parse keeps the value from the earlier file, or 0 on the
	             // first load.
	             TextLength = Integer.parseInt(ReadString(isr).trim());					//считали количество строк текста
	        }
	        catch(NumberFormatException nfe)
	        {
	            System.out.println("NumberFormatException: " + nfe.getMessage());
	        }
		    Text = "";
		    for (int i=0; i < TextLength; i++)
		    {
		    	Text += ReadString(isr) + "\n";			//считали строки
		    }
		    
		    ReadString(isr);
		    try
	        {
	        	ActionsLength = Integer.parseInt(ReadString(isr).trim());				//считали количество строк описаний доступных действий
	        }
	        catch(NumberFormatException nfe)
	        {
	            System.out.println("NumberFormatException: " + nfe.getMessage());
	        }
		    Actions = new String [ActionsLength];
		    ActionsFiles = new String [ActionsLength];
		    
		    
		    for (int i=0; i < ActionsLength; i++)
		    { 
		    	Actions[i] = ReadString(isr);
		    	ActionsFiles[i] = ReadString(isr);
		    }
		    
		    ReadString(isr);
		    Image = ReadString(isr);
		    isr.close();
		    
	   }
	   catch (Exception e)
	   {
		   System.out.println("Unable to create stream " + Filename);
	   }
	}
	public String ReadString(InputStreamReader isr)
	{
		int chr;
		StringBuffer sb = new StringBuffer();
		try
        {
		    // Stops at CR or end of stream and drops LF, so a CRLF line ends at the CR and the LF
		    // opening the next call is skipped.
		    while( (chr = isr.read()) != 13 && chr != -1 ) 
		    {
		        if( chr != 10)
		        sb.append((char)chr);
		    }
        }
        catch (Exception e)
        {
            System.out.println("Unable to create stream");
        }
	    return sb.toString();	    
	}
	public String ReadString(InputStreamReader isr, int width)
	{
		int i = 0;
		int chr;
		StringBuffer sb = new StringBuffer();
		try
        {
		    while( (chr = isr.read()) != 13 && chr != -1 ) 
		    {
		        if( chr != 10)
		        {
		        	sb.append((char)chr);
			        // i starts at 0, so the first break comes after width+1 characters and later
			        // ones every width: with width 3, abcdefg becomes abcd, newline, efg, newline.
			        if ( i == width )
			        {
			        	i = 0;
			        	sb.append("\n");
			        }
			        i++;
		        }
		    }
        }
        catch (Exception e)
        {
            System.out.println("Unable to create stream");
        }
	    return sb.toString();	    
	}
}
