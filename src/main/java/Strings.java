/*
 * Turns text keys into display strings. With the default locale "en" the key itself is returned,
 * and any other locale looks the key up in a table that initTable creates empty, giving "###" for
 * a missing entry. locint records which branch ran (0 or 1). Each static help array holds its page
 * as the first inner array of text lines, mostly padded to 24 characters, followed by an empty
 * second array.
 */
import java.util.Hashtable;

public class Strings
{
  public GameScreen gs
          = null;
  public String locale
          = "en";
  public int locint; 
  private Hashtable table
          = null; 

  /**
   * The first index picks the language (0 holds these English lines), and the inner array lists
   * the lines of the page from top to bottom.
   */
  public static final String[][] help1 = { { " On the left side there ", "  is a conveyor which   ", " brings different sweets", "   either up or down.   ", "", "  Having chosen one of  ", " them, you can shift it ", "  to the right of the   ", "  conveyor if there is  ", "    an empty space.     ", "", " If a candy is located  ", " next to another candy, ", "  it too will move to   ", "       the right.       ", "", "  If there is an empty  ", "  place under a candy,  ", " then it will fall down.", "", "If three or more candies", "   of the same color    ", "  collect at one place  ", "  then they are packed  ", " together to make room  ", " for additional candies.", "", "       ---mode---       ", "       push left.       " },  
    {} 
  };
	
  public static final String[][] control1 = { { "2,UP - choice of a      ", "       sweets upwards.  ", "", "8,DOWN - choice of a    ", "      sweets, downwards.", "", "5,OK - shift the chosen ", "       sweet out of     ", "       the conveyer.    ", "", "       ---Help---       ", "       push left.       " }, 
    {} 
  };
  
  public static final String[][] mode1 = { { " By gathering different ", "  kinds of sweets you   ", "   collect the needed   ", "  amount of points for  ", "   transition to the    ", "    following level.    ", "", " Remember that you have ", " take all candies from  ", "  the conveyer, or the  ", "  machine will blow up  ", "  from the voltage!!!   ", "", "  The more candies are  ", "  packed at once, the   ", "  more  points will be  ", "        earned.         ", "", "   Having cleared all   ", "  rooms, you'll stop a  ", "  packing machine for   ", "      maintenance.      ", "", "     ---On Time---      ", "       push left.       " }, 
    {} 
  };
  
  public static final String[][] mode2 = { { "  A certain amount of   ", " time is given for each ", "         level.         ", "  During that time you  ", "   have to collect a    ", "   certain amount of    ", " sweets - the amount is ", "    displayed by the    ", "  indicator on a board. ", "", "   ---Performance---    ", "       push left.       " }, 
    {} 
  };
  
  public static final String[][] mode3 = { { " The kind and quantity  ", "of a sweet which should ", " be collected is  ", " displayed on a board.  ", "", "Points are totaled only ", "  for sweets which are  ", "   displayed at this    ", "        moment.         ", "",                               "   When a player has    ", "gathered all candies of ", "  the displayed type,   ", "  then he gets points   ", "   and a new mission.   ", "", "    ---Management---    ", "       push left.       " }, 
    {} 
  };
 

  public Strings(GameScreen gs) {
    this.gs = gs;
    initTable();
  }

  public void initTable()
  {
    table = new Hashtable();
  }

  public String get(String key)
  {
    String result;
    // This compares references, so only a string identical to the "ru" literal, such as an
    // assigned constant, chooses the table.
    if (this.locale == "ru") { 
    	this.locint= 1;
    result = (String)this.table.get(key);
    } else { 
    	result = key; 
    	this.locint = 0;
    }
    // A null from the table becomes "###", so callers always get a string to draw.
    if (result == null) {
      result = "###";
    }
    return result;
  }
}
