/*
 * Reads every product stored in the local database and converts each one into the domain Product,
 * resolving its icon to a file URL and splitting its market names. getAll drives the loop and
 * calls convertToProduct for each record, which in turn uses getIconUrl and getMarketNameList. A
 * null return or an IllegalArgumentException drops just that product, while database failures
 * become DataAccessException and abort the whole read. Conversion can also delete records from the
 * local database when their enum values are not set.
 */
package com.velnenor.cs.ma.fc.core.adapter.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProduct;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Model;
import com.velnenor.cs.ma.fc.domain.product.ModelName;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma.fc.localdb.LocalDbProduct;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.LocalIconRepo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Retrieves products from the local DB and converts them to the new Product class.
 */
public class LegacyProductStore {

  /** Logger */
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Gets all products available in the local DB.
   * @return the products
   */
  synchronized List<Product> getAll() {
    // Because the method is synchronized on this store, two getAll calls never run their
    // conversions, including any deletions, at the same time.
    final List<Product> retvals = new LinkedList<Product>();

    try {
      final DataProduct[] products = LocalDbProduct.getAllProducts();
      for (final DataProduct product : products) {
        // A product with incomplete data is logged as a warning and skipped, so one bad record
        // does not abort the list.
        try {
          final Product retval = convertToProduct(product);
          if (retval != null) {
            retvals.add(retval);
          }
        } catch (final IllegalArgumentException iae) {
          aLogger.warn(CoreAdapterErrorCodes.EC_B5_05D,
              "Incomplete product information for id: " + product.aId + ": "
                  + iae.getMessage(), iae);
        }
      }
    } catch (final SQLException sqle) {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_004, "Error accessing local db", sqle);
      // DataAccessException is thrown here although getAll declares nothing, so it reaches callers
      // as an unchecked exception and no partial list is returned.
      throw new DataAccessException("Error accessing local db", sqle);
    }
    return retvals;
  }


  /**
   * Converts a DataProduct to a domain bean Product.
   * @return the product, or null if it has no icon or incomplete information
   * @throws DataAccessException
   */
  Product convertToProduct(final DataProduct product) throws DataAccessException,
  IllegalArgumentException {
    final URL aIconUrl = getIconUrl(product);

    // The icon check comes first, so a product without an icon is skipped but kept in the
    // database.
    if (aIconUrl == null) {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_05A, "Skipping product (id: "
          + product.aDisplayName + ") missing icon.");
      return null;
    }

    final String teleCoomId = product.getName();
    final Set<String> modelNbrs = product.getModelNbrs();

    final Set<Model> models = new HashSet<Model>();
    // Every model built here shares the same set of model numbers taken from the product.
    for (final DataIdentifier ident : product.aModelIdentifiers) {
      final ModelName modelName = new ModelName(ident.aIdentifierValue);
      final Model model = new Model(modelName, modelNbrs);
      models.add(model);
    }
    final List<MarketName> marketNames = getMarketNameList(product.aDisplayName);
    // The Date constructor takes aRTLDate as milliseconds since the epoch.
    final Date realeaseDate = new Date(product.aRTLDate);

    // When isEnumValuesSet is false, the record is deleted from the local database before null is
    // returned, so later getAll calls no longer see it.
    if (!product.isEnumValuesSet()) {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_067, "Missing product information for product: "
          + teleCoomId + " id:" + product.aId);
      LocalDbProduct.deleteProduct(product);
      return null;
    }

    final ProductConnectionInfo pci = new ProductConnectionInfo(
        product.getInstructionType(), product.getCommunicationMode(),
        product.getPhysicalLayout(), product.getSocketType(),
        product.getSocketPlacement(), product.getFlashModeButton());
    final FormFactor formFactor = product.getFormFactor();
    final boolean disAllowExchangeBeforeCustmz =
        product.isExchangeUnitRequiredBeforeCustomization();

    final ProductMetadata metadata = new ProductMetadata(product.aId,
        product.aProductLastUpdated, true);

    return new Product(metadata, teleCoomId, null, marketNames, models, realeaseDate,
        formFactor, aIconUrl, pci, disAllowExchangeBeforeCustmz, null);
  }

  /**
   * Converts a string representation of the market names, separated by lineshifts ("\n") to
   * a list of MarketName objects.
   */
  static LinkedList<MarketName> getMarketNameList(final String stringRep) {
    // Splits on each newline; Java's split drops trailing empty strings, so "A\nB\n" gives two
    // names, A and B, and text with no newline gives a single name.
    final String[] names = stringRep.split("\\\n");
    final LinkedList<MarketName> nameList = new LinkedList<MarketName>();
    for (final String name : names) {
      final MarketName marketName = new MarketName(name);
      nameList.add(marketName);
    }
    return nameList;
  }

  /**
  * Gets the icon for the product as a file URL.
  * @return the file url with this product's icon file, or null if there is none
  */
 URL getIconUrl(final DataProduct product) throws DataAccessException {
   final LocalIconRepo aIconRepo = LocalDbRepoAccess.getIconRepo();
   try {
     URL retval = null;
     final File file = aIconRepo.getIconImageFile(product.aIconId);
     // A missing icon file yields a null URL rather than an exception, and convertToProduct treats
     // that as a reason to skip the product.
     if (file != null) {
       retval = file.toURI().toURL();
     }
     return retval;
   } catch (final MalformedURLException mue) {
     aLogger.error(CoreAdapterErrorCodes.EC_B5_005, "Error creating icon URL", mue);
     throw new DataAccessException("Error creating icon URL", mue);
   } catch (final SQLException sqle) {
     aLogger.error(CoreAdapterErrorCodes.EC_B5_006, "Error accessing local db", sqle);
     throw new DataAccessException("Error accessing local db", sqle);
   }
 }

}
