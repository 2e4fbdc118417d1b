/*
 * Loads the product catalog: the encrypted "mconf.tdl" under the root folder is read, decrypted
 * with the default key and parsed as JSON whose "data" entry is itself a JSON array of strings,
 * each turned into a QuizContent. getInstance keeps one shared catalog built from AppConfig.
 */
package quiz.model;

import com.google.gson.Gson;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("unused")
public class QuizCatalog {
	String dataJson = "";
	List<QuizContent> contents;
	static QuizCatalog instance = null;
	
	@SuppressWarnings("unchecked")
	public QuizCatalog(final String resFolder,
			final String productFolder, final boolean needPath){
		
		// With needPath true resFolder is used as is; otherwise the root is
		// resFolder/productFolder/res.
		final String rootFolder = needPath ? resFolder : Utils.joinPath(resFolder, productFolder, "res"),
				configPath = Utils.joinPath(rootFolder, "mconf.tdl");
        String encryptedCatalog = FileUtils.readAssetEncoded(AppController.getInstance().getApplicationContext(), configPath, true);
        
        try {
        	String catalogData = CryptoUtils.decryptWithDefaultKey(encryptedCatalog);
        
	        // Returning here leaves contents null, so getContents returns null and first throws.
	        if(catalogData == null){
	        	// The catalog could not be decrypted
	        	return;
	        }

	        final Gson gson = new Gson();
	        LinkedHashMap<String, String> data;
	        
	        data = gson.fromJson(catalogData, new LinkedHashMap<String, String>().getClass());
	        dataJson = data.get("data");
	        contents = new ArrayList<QuizContent>();
	        
	        List<String> all = gson.fromJson(dataJson, new ArrayList<String>().getClass());
	        for(String configJson : all){
	        	contents.add(new QuizContent(configJson, rootFolder));
	        }
        } catch (Exception e) {
        	// A damaged catalog leaves the contents incomplete
        }
	}
	
	public static QuizCatalog getInstance() {
		if(instance == null){
			// needPath is true here, so AppConfig.resFolder is taken as the root folder itself.
			instance = new QuizCatalog(AppConfig.resFolder, AppConfig.productShortName, true);
		}
		return instance;
	}
	
	public List<QuizContent> getContents(){
		return contents;
	}
	
	public QuizContent first(){
		return contents.get(0);
	}
}
