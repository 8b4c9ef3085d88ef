/*
 * Runs a text quest as a MIDlet: each screen is read from a resource file through Screen, then
 * shown on one form as an optional picture, the text and an exclusive choice of actions. Choosing
 * an action and pressing Далее either loads the linked screen file or, for a png target, swaps
 * only the picture. The current screen's file name is the only game state kept. Save writes it to
 * record 1 of a record store and load reads it back, each wrapped in openOptions and closeOptions.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FalloutQuest extends MIDlet implements CommandListener
{
	/**
	 * Name of the record store that holds the saved screen file; openOptions creates it on first
	 * use.
	 */
	final private String optionsName="FalloutQuest";
	private Command exitCommand, OkCommand, saveCommand, newCommand, loadCommand;
	private Display display;
	private Form mainForm;
	/**
	 * One Screen object is reused; each LoadFromFile overwrites its fields, so Choice and the
	 * ticker listener read the screen on display.
	 */
	private Screen MyScreen;
	private ChoiceGroup Choice;
	private RecordStore optionsStore;
	/**
	 * File name of the screen on display; null until the first ActionFrame call, which is how
	 * startApp tells a first start from a resume.
	 */
	private String curFilename;
	private Image img;
	private ImageItem imgItem;
	
	
    public FalloutQuest(){
        exitCommand = new Command("Выход", Command.EXIT, 1);
        OkCommand = new Command("Далее", Command.BACK, 1);
        newCommand = new Command("Сначала", Command.ITEM, 1);
        saveCommand = new Command("Сохранить", Command.ITEM, 1);
        loadCommand = new Command("Загрузить", Command.ITEM, 1);
        display = Display.getDisplay(this);
        
        mainForm = new Form("Fallout Quest");
        MyScreen = new Screen();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again when the phone resumes the game after a pause; the screen then stays.
        if (curFilename == null)
            ActionFrame("begin.txt"); 
    }

    public void commandAction(Command cmd, Displayable disp) {
       if(cmd == exitCommand){
            try{
                destroyApp(true);
            }
            catch(Exception e){
                System.out.println("Unable to terminate");
            }
            // notifyDestroyed runs even when destroyApp throws, so the exit command still ends the
            // MIDlet.
            notifyDestroyed();
        }
        if(cmd == OkCommand && Choice.getSelectedIndex() != -1){
        	// Actions and ActionsFiles are parallel arrays, and Choice is built from Actions, so
        	// the selected index picks the matching target file. A screen without actions has
        	// nothing selected, and Далее does nothing there.
        	String filename = MyScreen.ActionsFiles[Choice.getSelectedIndex()];
	        // Any target containing png is treated as a picture: it changes only the image slot,
	        // and curFilename stays on the text screen, so saving records that screen.
	        if ( filename.indexOf("png") == -1 )					    //если это не изображение
	        {
	        	curFilename = filename;
	            ActionFrame(filename);
	        }
	        else
	        {
	        	try
	            {
	            	img = Image.createImage(filename);
	            	imgItem = new ImageItem ("",img, ImageItem.LAYOUT_DEFAULT, "Img");
		    		// ActionFrame appends the picture first, so slot 0 holds it when the screen's
		    		// image loaded; otherwise the text is there, and the picture goes before it.
		    		if (mainForm.get(0) instanceof ImageItem)
		    			mainForm.delete(0);
		    		mainForm.insert(0, imgItem);
	            }
	            catch (Exception e)
		        {
	            }
	        }
        }
        if (cmd == loadCommand)
        {
        	// restoreOptions falls back to begin.txt when the store can't be opened or holds no
        	// record, so load has a screen to show.
        	openOptions();
        	String Filename = restoreOptions();
            closeOptions();
            ActionFrame(Filename);
        }
        if (cmd == saveCommand)
        {
        	openOptions();
        	saveOptions(curFilename);
            closeOptions();
        }
        if (cmd == newCommand)
        {
            ActionFrame("begin.txt");
        }
    }

    private void ActionFrame(String Filename){
    	
    	curFilename = Filename;
    	// deleteAll removes items but not commands, and adding a command already on the form has
    	// no effect, so repeated frames don't duplicate the menu.
    	mainForm.deleteAll();
    	mainForm.addCommand(OkCommand); 
    	mainForm.addCommand(saveCommand); 
    	mainForm.addCommand(newCommand);
    	mainForm.addCommand(loadCommand);
        mainForm.addCommand(exitCommand);
    	mainForm.setCommandListener(this);
    	// LoadFromFile fills Text, Actions, ActionsFiles and Image, which the following steps
    	// read.
    	MyScreen.LoadFromFile(Filename);
    	try
        {
    		// A screen with no picture, or one whose image resource can't be loaded, throws here
    		// and is shown with text only.
    		img = Image.createImage(MyScreen.Image);
    		imgItem = new ImageItem ("",img, ImageItem.LAYOUT_DEFAULT, "Img");
    		mainForm.append(imgItem);
        }
        catch (Exception e)
        {
        }

  
        StringItem str=new StringItem("", MyScreen.Text);
        mainForm.append(str);
        
        // Built from Actions, so item indexes match ActionsFiles; with zero actions the group is
        // empty and nothing can be selected.
        Choice = new ChoiceGroup("Действие", ChoiceGroup.EXCLUSIVE, MyScreen.Actions, null);
        mainForm.append(Choice);
        
        // Clears the ticker left by the previous screen's long action label.
        mainForm.setTicker(null);
        ItemStateListener listener = new ItemStateListener(){
            public void itemStateChanged(Item item){
            	
            	// Labels longer than 16 characters are shown in a ticker, and a shorter one clears it.
            	if (MyScreen.Actions[Choice.getSelectedIndex()].length()>16)
                {
                    Ticker t =new Ticker (MyScreen.Actions[Choice.getSelectedIndex()]);
                    mainForm.setTicker(t);
            
                }
                else
                    mainForm.setTicker(null);
                
            }
              
        };
        mainForm.setItemStateListener(listener);
        
    	display.setCurrent(mainForm);
    }
    
    void openOptions()
    {
      try
      {
        // The true flag creates the store if it doesn't exist; on failure optionsStore is null,
        // which the save, restore and close steps check.
        optionsStore = RecordStore.openRecordStore(optionsName, true);
      }
      catch(RecordStoreException ex)
      {
        System.out.println("Unable open store");
        optionsStore = null;
      }
    }

    void saveOptions(String Filename){
         if(optionsStore != null)
         {
               try{
                    // Record 1 holds the saved name; on the first save it doesn't exist yet,
                    // setRecord throws InvalidRecordIDException, and addRecord creates it as the
                    // new store's first record, ID 1.
                    optionsStore.setRecord(1, Filename.getBytes(), 0, Filename.length());
                }catch(InvalidRecordIDException ridex)
                {
                    try{
                        optionsStore.addRecord(Filename.getBytes(), 0, Filename.length());
                    }catch(RecordStoreException ex){
                        System.out.println("Could not add options record");
                    }
                }catch(RecordStoreException ex){
                    System.out.println("Could not save options");
                }
          }
     }
      
    public String restoreOptions(){
        	
        String str = "begin.txt";
            
        if(optionsStore != null)
        {
        
            try
            {
                // A missing record throws InvalidRecordIDException, a RecordStoreException, so the
                // default begin.txt is returned.
                byte[] options = optionsStore.getRecord(1);                
                str = new String(options);
                return str;
            }
            catch(RecordStoreException ex)
            {
                return str;
            }
        }
          
        return str;
         
    }
    
    void closeOptions()
    {
    	if(optionsStore != null)
    	{
    		try
    		{
    			// optionsStore is reset only after a successful close; the next openOptions
    			// reopens the store by name.
    			optionsStore.closeRecordStore();
    			optionsStore = null;
    		}
    		catch(RecordStoreException ex)
    		{
    			System.out.println("Unable to close record");
    		}
    	}
    }

}
