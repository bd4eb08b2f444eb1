package creator;

import creator.iconlayout.IconListMouseEvent;
import creator.iconlayout.IconListMouseListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import storage.Container;
import storage.PackageItem;

import util.Miscellaneous;

/**
 * Container directory structure
 *
 */
public class ContainerBrowser implements ListModel, IconListMouseListener
{
    /**
     * Container tag
     */
    private static final String ContainerTag = "94CONTAINER/";
    /**
     * Container
     */
    private Container __container;
    /**
     * Relative path of current directory, 94CONTAINER/ or sub-directory within container
     */
    private String __relativePath;
    /**
     * Items
     */
    private ArrayList<Item> __items;

    /**
     * All folders in this container
     */
    private ArrayList<String> __folders;
    /**
     * Constructor
     * 
     * @param container Container
     */
    public ContainerBrowser(Container container)
    {
        // The default start is the level above the container, where scanItems shows only one item
        // for the container itself. Navigating into that item sets the relative path to "".
        this(container, ContainerTag);
        
    }
    /**
     * Constructor
     * 
     * @param container Container
     * @param relativePath Relative path
     */
    public ContainerBrowser(Container container, String relativePath)
    {
        __container = container;
        // The relative path is ContainerTag when outside the container, "" at the container's
        // base, or a '/'-separated folder path with no trailing '/'. scanItems and the folder
        // methods add the trailing '/' themselves.
        __relativePath = relativePath;
        __items = new ArrayList<Item>();
        // Holds the full paths of folders added by createFolder, which have no package item of
        // their own. It survives rescans and navigation, so an empty folder stays listed until
        // removeFolder drops it.
        __folders = new ArrayList<String>();
        // With a null container no scan is done and the list stays empty, with a size of 0.
        if (__container != null)
        {
            // Scan items
            scanItems();
        }

    }
    /**
     * Scan packge items
     */
    public void scanItems()
    {
        // Clear
        __items.clear();
        // Already at the base of the Container (outside base folder container)
        if (__relativePath.compareTo(ContainerTag) == 0)
        {
            // The container level is checked before the package is read, so no ".." entry and no
            // package items appear here.
            String containerName = __container.get_Name();
            // Both a null name and an empty name are shown as "[Untitled]".
            if (containerName == null || containerName.length() == 0)
                containerName = "[Untitled]";
            // Only item here is container
            ContainerBrowser.Item item = new ContainerBrowser.Item(containerName, ContainerBrowser.ItemType.Container);
            __items.add(item);
            // Returning here keeps the container item as the only entry, at index 0, which is the
            // index a double-click passes to navigate.
            return;
        }

        // Package items
        Hashtable hash = new Hashtable();
        // Not a base folder
        if (__relativePath.length() > 0)
        {
            // When present, ".." is always index 0. It is never put in the hash, so it does not
            // block a child that shares its name.
            __items.add(new ContainerBrowser.Item("..", ContainerBrowser.ItemType.Directory));
        }
        // Append the forward slash to the relative path
        String strip = (__relativePath.length() != 0) ? (__relativePath + '/') : "";
        // Iterate through folders
        for (int i = 0; i < __folders.size(); i++)
        {
            // Get name
            String name = __folders.get(i);
            // Name should start with relative path
            if (strip.length() == 0 || name.startsWith(strip))
            {
                // Strip parent path
                String item = name.substring(strip.length());
                // Item cannot be nested
                int index = item.indexOf('/');
                // Only looking for folders
                if (index == -1)
                {
                    // Add name to hash so we don't get duplicates
                    if (hash.containsKey(item) == false)
                    {
                        // Folders from __folders are added before any package item. The hash check
                        // then drops a file at this level with the same name as such a folder, so
                        // this loop must stay ahead of the package loop.
                        ContainerBrowser.Item child = new ContainerBrowser.Item(item, ContainerBrowser.ItemType.Directory);
                        // Add child
                        hash.put(item, child);
                        // Add folder item
                        __items.add(child);
                    }
                }
            }
        }
        // Get package
        storage.Package pack = __container.getPackage(0);
        // Iterate through package items
        for (int i = 0; i < pack.getNumberOfItems(); i++)
        {
            // Get item
            PackageItem packageItem = pack.getItem(i);
            // Get name (may include directory)
            String name = packageItem.get_Name();
            // Name should begin with relative path
            if (strip.length() == 0 || name.startsWith(strip))
            {
                // Strip parent path
                String item = name.substring(strip.length());
                // Item cannot be nested
                int index = item.indexOf('/');
                // Must be flat file, item does not contain any sub-directories
                if (index == -1)
                {
                    // Add name to hash so we don't get duplicates
                    if (hash.containsKey(item) == false)
                    {
                        // A file item keeps its package item, and that non-null item is what makes
                        // get_Directory return false. If two package items share a name, the first
                        // one in package order wins.
                        ContainerBrowser.Item child = new ContainerBrowser.Item(item, packageItem);
                        // Add child
                        hash.put(item, child);
                        // Add file item
                        __items.add(child);
                    }

                }
                // Item contains sub-directory
                else
                {
                    // Get first child folder
                    item = item.substring(0, index);
                    // Add names to hash to make sure there are no duplicates
                    if (hash.containsKey(item) == false)
                    {
                        // This is a folder implied only by a nested item name. For example, with
                        // path "a" the item "a/b/c.txt" gives strip "a/", remainder "b/c.txt",
                        // index 1, so folder "b" is shown even if __folders has no "a/b".
                        ContainerBrowser.Item child = new ContainerBrowser.Item(item, ContainerBrowser.ItemType.Directory);
                        // Add to directories
                        hash.put(item, child);
                        // Add folder item
                        __items.add(child);
                    }
                }
            }
        }

    }
    /**
     * Remove folder and nest items
     * 
     * @param index Folder index
     */
    public void removeFolder(int index)
    {
        // Canonical relative path
        String relativePath = (__relativePath.length() != 0) ? (__relativePath + '/') : "";
        // Get folder path
        String strip = relativePath + __items.get(index).get_Name();
        // Get package
        storage.Package pack = __container.getPackage(0);
        // Get package items
        ArrayList<PackageItem> items = getNestedPackageItems(index);
        // Iterate through folder items
        for (int i = 0; i < items.size(); i++)
        {
            // Get item
            PackageItem packageItem = items.get(i);
            // Should start with this special folder
            if (packageItem.get_Name().startsWith(strip + '/'))
            {
                // Remove from package
                pack.removeItem(packageItem);
            }
        }
        // Iterate through folders
        for (int i = __folders.size() - 1; i >= 0; i--)
        {
            // Get folder
            String name = __folders.get(i);
            // Same name
            if (name.compareTo(strip) == 0 || name.startsWith(strip + '/'))
            {
                // Remove item
                __folders.remove(i);
            }

        }
    }
    /**
     * Rename folder and nested items
     * 
     * @param index
     * @param newName New name of folder
     */
    public void renameFolder(int index, String newName)
    {
        // Canonical relative path
        String relativePath = (__relativePath.length() != 0) ? (__relativePath + '/') : "";
        // Get folder path
        String strip = relativePath + __items.get(index).get_Name();
        // Get package item
        ArrayList<PackageItem> items = getNestedPackageItems(index);
        // Iterate through folder items
        for (int i = 0; i < items.size(); i++)
        {
            // Get item
            PackageItem packageItem = items.get(i);
            // Should start with this special folder
            if (packageItem.get_Name().startsWith(strip + '/'))
            {
                // Set new item name
                packageItem.set_Name(relativePath + newName + packageItem.get_Name().substring(strip.length()));
            }
        }
        // Iterate through folders
        for (int i = 0; i < __folders.size(); i++)
        {
            // Get folder
            String name = __folders.get(i);
            // Same name
            if (name.compareTo(strip) == 0)
            {
                // Set folder
                __folders.set(i, relativePath + newName);
            }
            // Folder is nested in folder
            else if (name.startsWith(strip + '/'))
            {
                // Set nested folder
                __folders.set(i, relativePath + newName + name.substring(strip.length()));
            }
        }
    }
    /**
     * Re-scan package layout
     */
    public void Refresh()
    {
        // Scan items
        scanItems();
    }
    /**
     * Navigate folders
     * 
     * @param index Folder index to navigate to
     * @return Container browser
     * @throws IndexOutOfBoundsException Invalid list index
     */
    public ContainerBrowser navigate(int index) throws IndexOutOfBoundsException
    {
        // Invalid index
        if (index < 0 || index >= __items.size() || __items.get(index).get_Directory() == false)
            throw new IndexOutOfBoundsException();

        // Container
        if (__items.get(index).get_Type() == ContainerBrowser.ItemType.Container)
        {
            // Set relative path to empty
            __relativePath = "";
        }
        else
        {
            // Get item name
            String name = __items.get(index).get_Name();
            // Parent folder, go up one directory
            if (name.compareTo("..") == 0)
            {
                // Invalid directory
                if (__relativePath == null || __relativePath.length() == 0)
                {
                    // Set up
                    __relativePath = ContainerTag;
                }
                // Contiue
                else
                {
                    // Get parent folder
                    int i = __relativePath.lastIndexOf('/');
                    // This means already at base folder under container
                    if (i < 0)
                    {
                        // Invalid directory
                        if (__relativePath == null || __relativePath.length() == 0)
                            // Leave as is
                            return this;
                        // Already at base, container folder item
                        else
                            // Set relative path to empty
                            __relativePath = "";
                    }

                    else
                    {
                        // Pop relative path back
                        __relativePath = __relativePath.substring(0, i);
                    }
                }
            }
            else
            {
                // Simply append path
                __relativePath = Container.PathCombine(__relativePath, name);
            }
        }
        // Scan package items
        scanItems();
        // Return
        return this;
    }
    /**
     * Create a new folder within THIS directory
     * 
     * @param name Folder name
     * @throws Exception Library exception
     */
    public void createFolder(String name) throws Exception
    {
        // Path OK
        if (isNameExists(name) == false && name.compareTo(".") != 0 && name.compareTo("..") != 0)
        {
            // Not valid path name
            if (Container.PathIsValidName(name) == false)
                throw new Exception("Invalid name");

            // Add to folders
            __folders.add(Container.PathCombine(__relativePath, name));
            // Add folder item
            __items.add(new ContainerBrowser.Item(name, ContainerBrowser.ItemType.Directory));
        }
        else
            // Throw error message
            throw new Exception(String.format("A file or folder named '%1$s' already exists. Type another name.", name));
    }
    /**
     * If name already exists in folder
     * 
     * @param name Name
     * @return True if name exists in the current directory
     */
    public boolean isNameExists(String name)
    {
        // Iterate through items
        for (int i = 0; i < __items.size(); i++)
        {
            // Get item
            ContainerBrowser.Item item = __items.get(i);
            // Same name
            if (item.get_Name().compareTo(name) == 0)
                return true;
        }
        // Does not exist
        return false;
    }
    /**
     * Get general folder based on files to add
     * 
     * @param files Files to add
     * @return General folder
     */
    public String getGeneralFolder(String[] files)
    {
        // Has files
        if (files != null && files.length > 0)
        {
            // Get general folder, get directory name of file
            String folder = Miscellaneous.getDirectoryName(files[0]);
            // Append separator if needed
            if (folder.endsWith(File.separator) == false)
                // Append separator
                folder += File.separator;
            // Iterate through files
            for (int i = 1; i < files.length; i++)
            {
                // Not empty folder and does not contain file
                while (folder != null && folder.length() > 0 && files[i].startsWith(folder) == false)
                {
                    // Get directory name of folder
                    folder = Miscellaneous.getDirectoryName(folder);
                    // Keep the trailing separator, so that only whole folder names match
                    if (folder.length() > 0 && folder.endsWith(File.separator) == false)
                        folder += File.separator;
                }
            }
            // General folder
            return folder;
        }
        // No files, therefore folder is empty
        return "";
    }
    /**
     * Add files to current package
     * 
     * @param files Files to add
     */
    public void addFiles(String[] files)
    {
        // Has files
        if (files != null && files.length > 0)
        {
            // Add files
            addFiles(files, getGeneralFolder(files));
        }
    }
    /**
     * Add files to current package
     * 
     * @param files Files to add
     * @param folder General folder
     */
    public void addFiles(String[] files, String folder)
    {
        // New scan is needed
        boolean newscan = false;
        // Get package
        storage.Package pack = __container.getPackage(0);
        // Iterate through files
        for (int i = 0; i < files.length; i++)
        {
            // Get name
            String name = files[i];
            // Get file
            File file = new File(name);
            // Skip missing files
            if (file.exists() == false)
                continue;

            // File is directory
            if (file.isDirectory() == true)
            {
                // Get directory files
                String[] list = file.list();
                // Has files
                if (list != null && list.length > 0)
                {
                    // Get absolute file name
                    for (int j = 0; j < list.length; j++)
                    {
                        // Get absolute path
                        list[j] = Container.PathCombine(name, list[j]);
                    }
                    // Recursively add items
                    addFiles(list, folder);
                }
            }
            // Normal file
            else if (file.isFile() == true)
            {
                // Add file item
                PackageItem packageItem = pack.addItem();
                // Created item
                packageItem.set_Created(true);
                // Item size
                packageItem.set_Size(file.length());
                // Modification time
                packageItem.set_ModificationTime(file.lastModified());
                // Set location
                packageItem.set_Location(file.getParent());
                // Set link back to actual file
                packageItem.set_ExternalFileName(file.getAbsolutePath());
                // Within general folder
                if (name.startsWith(folder))
                {
                    // Strip folder
                    name = name.substring(folder.length());
                    // Correct path for local file system
                    name = Container.PathSystemToInternal(name);
                }
                else
                {
                    // Simply set name as is
                    name = file.getName();
                }
                // Item with name already exists
                if (isNameExists(name) == true)
                {
                    // Get file extension
                    String extension;
                    // Get extension index
                    int index = name.lastIndexOf('.');
                    // Has extension
                    if (index >= 0)
                    {
                        // Get extension
                        extension = name.substring(index);
                        // Strip extension
                        name = name.substring(0, index);
                    }
                    // No extension
                    else
                    {
                        // With no dot, the suffix goes at the end, so "readme" becomes
                        // "readme[1]". With a dot, it goes before the extension, so "photo.jpg"
                        // becomes "photo[1].jpg", then "photo[2].jpg" if that name is taken too.
                        extension = "";
                    }
                    // Let's find the next available name
                    // Start index
                    index = 1;

                    // Loop until we get unused name
                    while (true)
                    {
                        // Try out this name
                        String s = name + "[" + index + "]" + extension;
                        // Name is available
                        if (isNameExists(s) == false)
                        {
                            // Selected name (not full name)
                            name = s;
                            // Set item name
                            packageItem.set_Name(Container.PathCombine(__relativePath, name));
                            // Finished
                            break;
                        }
                        // Try out next name
                        index++;
                    }
                }
                // Item name is okay, simply set package item name
                else
                    packageItem.set_Name(Container.PathCombine(__relativePath, name));
                // New name is okay
                if (Container.PathIsValidName(name) == true)
                    __items.add(new ContainerBrowser.Item(name, packageItem));
                else
                    newscan = true;
            }
            // Container is modified
            __container.set_Modified(true);
        }
        // New scan is needed
        if (newscan)
        {
            // Sort items
            __container.sortItems();
            // Re-scan items
            scanItems();
        }
    }
    /**
     * Return items within folder, used for deletion
     * 
     * @param index Folder index
     * @return Nested package items
     * @throws IndexOutOfBoundsException Invalid item index
     */
    public ArrayList<PackageItem> getNestedPackageItems(int index) throws IndexOutOfBoundsException
    {
        // Invalid index
        if (index < 0 || index >= __items.size() || __items.get(index).get_Directory() == false)
            throw new IndexOutOfBoundsException();

        // Collects every package item under the folder at any depth, not only its direct children.
        // removeFolder and renameFolder use this list.
        ArrayList<PackageItem> items = new ArrayList<PackageItem>();
        // Get parent path
        ContainerBrowser.Item item = __items.get(index);
        // Not directory
        if (item.get_Directory() == false || item.get_Name().compareTo("..") == 0)
        {
            // The ".." entry is a directory but stands for the parent, so it yields an empty list.
            // Removing or renaming through it therefore touches no package item.
            return items;
        }
        // Resolve browser full path
        String fullpath = Container.PathCombine(__relativePath, item.get_Name()) + '/';
        // Get package
        storage.Package pack = __container.getPackage(0);
        // Iterate through items
        for (int i = 0; i < pack.getNumberOfItems(); i++)
        {
            // Get item
            PackageItem packageItem = pack.getItem(i);
            // Name should start with parent path
            if (fullpath.length() == 0 || packageItem.get_Name().startsWith(fullpath))
            {
                // The trailing '/' in fullpath keeps a sibling such as "img2/x.png" from matching
                // a folder named "img". It also excludes a file whose name equals the folder path
                // itself.
                items.add(packageItem);
            }
        }
        // Return items
        return items;
    }

    /**
     * Item type
     * 
     */
    enum ItemType
    {
        /**
         * Container
         */
        Container,
        /**
         * Directory
         */
        Directory,
        /**
         * File
         */
        File,
    }
    /**
     * Directory item
     * 
     */
    public class Item
    {
        /**
         * Name
         */
        protected String __name;
        /**
         * Package Item
         */
        protected PackageItem __item;
        /**
         * Type
         */
        protected ContainerBrowser.ItemType __type;
        /**
         * Icon
         */
        protected ImageIcon __icon;
        /**
         * Constructor
         * 
         * @param name Item name
         * @param type Item type
         */
        protected Item(String name, ContainerBrowser.ItemType type)
        {
            // Both the Container type and the Directory type come through this constructor and
            // share one icon.
            __name = name;
            __type = type;
            // A null package item is what makes get_Directory return true. Because of it, navigate
            // and getNestedPackageItems accept the container item as well as folders.
            __item = null;
            
            // The icon is loaded from the class path. Each item constructed loads the resource
            // again; nothing here caches it.
            URL url = getClass().getResource("/creator/images/ContainerImages32x32-04.png");
            // Set icon
            __icon = new ImageIcon(url);
        }
        /**
         * Constructor
         * 
         * @param name Item name
         * @param item Package item
         */
        protected Item(String name, PackageItem item)
        {
            __name = name;
            __item = item;
            // This constructor always sets the File type. get_Directory still depends only on
            // whether the given package item is null.
            __type = ContainerBrowser.ItemType.File;
            
            // File items all share this one icon. set_Icon can replace it per item afterwards.
            URL url = getClass().getResource("/creator/images/ContainerImages32x32-08.png");
            // Set icon
            __icon = new ImageIcon(url);
        }
        /**
         * If this item represents a directory
         * 
         * @return True if directory
         */
        public boolean get_Directory()
        {
            // Directories are not package items
            return __item == null;
        }
        /**
         * Display name
         * 
         * @return Name
         */
        public String get_Name()
        {
            // Return name
            return __name;
        }
        /**
         * Package Item
         * 
         * @return Package item
         */
        public PackageItem get_PackageItem()
        {
            // Return item
            return __item;
        }
        /**
         * Item type
         * 
         * @return Type
         */
        public ContainerBrowser.ItemType get_Type()
        {
            // Type
            return __type;
        }
        /**
         * Item icon
         * 
         * @return Icon
         */
        public ImageIcon get_Icon()
        {
            // Return icon
            return __icon;
        }
        /**
         * Item icon
         * 
         * @param value Icon
         */
        public void set_Icon(ImageIcon value)
        {
            // Set icon
            __icon = value;
        }
    }

    //
    // Interface: ListModel
    //
    /**
     * Size
     * 
     * @return Size
     */
    @Override
    public int getSize()
    {
        // Data listeners are not kept, so no view is told when scanItems, navigate, createFolder
        // or addFiles change the list. A view sees the new size only when it queries the model
        // again.
        return __items.size();
    }
    /**
     * Get item at
     * 
     * @param index Item index
     * @return Item 
     */
    @Override
    public Object getElementAt(int index)
    {
        // Return item
        return __items.get(index);
    }
    /**
     * Add data listener
     * 
     * @param l Listener
     */
    @Override
    public void addListDataListener(ListDataListener l)
    {
        // Do nothing
    }
    /**
     * Remove data listener
     * 
     * @param l Listener
     */
    @Override
    public void removeListDataListener(ListDataListener l)
    {
        // Do nothing
    }
    
    /**
     * Return number of items
     * 
     * @return Item count
     */
    public int get_Count()
    {
        // Return count
        return __items.size();
    }
    /**
     * Container
     * @return Container
     */
    public Container get_Container()
    {
        // Return container
        return __container;
    }
    /**
     * Reference user-selected package item directory, it is always relative to starting 94CONTAINER path
     * 
     * @return Relative path
     */
    public String get_RelativePath()
    {
        // Return path
        return __relativePath;
    }
    /**
     * Get item at
     * 
     * @param index Item index
     * @return Item 
     */
    public ContainerBrowser.Item get_Item(int index)
    {
        // Return item
        return __items.get(index);
    }
    /**
     * If this container item browser is navigating the container folder
     * 
     * @return True if 94CONTAINER
     */
    public boolean get_OutsideContainer()
    {
        // Include tag
        return __relativePath.compareTo(ContainerTag) == 0;
    }

    /**
     * Mouse event on list box
     * 
     * @param e Mouse event 
     */
    @Override
    public void iconListMouseEvent(IconListMouseEvent e)
    {
        // Double-click on item
        if (e.getEvent() == IconListMouseEvent.Event.DoubleClick)
        {
            // Go into child folder
            try
            {
                navigate(e.getIndex());
            }
            // A file is no folder to go into
            catch (IndexOutOfBoundsException ex)
            {
            }
        }
    }
}
