/*
 * An exception with a display title and a stopService flag, which FileWatcher sends on the
 * Services.error channel. Constructors that take no flag set it to false.
 */
package zaldetra.services;

public class FileWatcherError extends Exception {
  public final String title;
  public final boolean stopService;
	
  public FileWatcherError(String title, String message, boolean stopService) {
    super(message);
    this.title = title;
    this.stopService = stopService;
  }
	
  public FileWatcherError(String title, String message) {
    this(title, message, false);
  }
	
  public FileWatcherError(Exception exception, boolean stopService) {
    super(exception.getMessage(), exception);
    this.title = exception.getClass().getCanonicalName();
    this.stopService = stopService;
  }
		
  public FileWatcherError(Exception exception) {
    this(exception, false);
  }
	
  public FileWatcherError(String message) {
    this(new Exception(message));
  }
  
  /**
   * An existing FileWatcherError is returned as is, keeping its title and flag rather than being
   * wrapped again.
   */
  public static FileWatcherError of(Exception ex) {
    if(ex instanceof FileWatcherError) 
      return (FileWatcherError) ex;

    return new FileWatcherError(ex);
  }
}
