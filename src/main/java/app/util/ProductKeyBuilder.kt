package app.util

import app.productdetail.model.ProductItem
import items.DetailItem
import items.ProductSearchItem
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail
import com.selveno.domain.models.supersedes.PrecededBy
import com.selveno.domain.models.supersedes.SupersededBy
import com.selveno.domain.models.supersedes.SupersedesProduct

/**
 * Pure-function helpers for extracting product keys from product data classes.
 */
object ProductKeyBuilder {

    @JvmStatic
    fun successProductId(detail: SuccessResultsProductDetail): String =
        extractor.successProductId(detail)

    @JvmStatic
    fun precededById(precededBy: PrecededBy): String =
        extractor.precededById(precededBy)

    @JvmStatic
    fun supersededById(supersededBy: SupersededBy): String =
        extractor.supersededById(supersededBy)

    @JvmStatic
    fun supersedesProductId(supersedesProduct: SupersedesProduct): String =
        extractor.supersedesProductId(supersedesProduct)

    @JvmStatic
    fun partsProductId(item: ProductItem): String =
        extractor.partsProductId(item)

    @JvmStatic
    fun associatedProductId(productAssociated: DetailItem): String =
        extractor.associatedProductId(productAssociated)

    @JvmStatic
    fun detailProductId(product: ProductSearchItem): String =
        extractor.detailProductId(product)

    /**
     * Implementation that groups the pure getters.
     */
    private val extractor = Companion

    // The same keys under the names the screens call

    @JvmStatic
    fun buildKey(detail: SuccessResultsProductDetail): String = successProductId(detail)

    @JvmStatic
    fun fromPrecededBy(precededBy: PrecededBy): String = precededById(precededBy)

    @JvmStatic
    fun fromSupersededBy(supersededBy: SupersededBy): String = supersededById(supersededBy)

    @JvmStatic
    fun fromSupersedesProduct(supersedesProduct: SupersedesProduct): String = supersedesProductId(supersedesProduct)

    @JvmStatic
    fun build(item: ProductItem): String = partsProductId(item)

    @JvmStatic
    fun buildItemKey(productAssociated: DetailItem): String = associatedProductId(productAssociated)

    @JvmStatic
    fun fromItem(product: ProductSearchItem): String = detailProductId(product)

    /**
     * This is a nested object named Companion, not a Kotlin companion object; the wrappers above
     * reach it through extractor.
     */
    object Companion {
        /**
         * Get the product ID from a successful product detail result.
         *
         * @param successResultsProductDetail The success detail result.
         * @return The product ID.
         */
        fun successProductId(successResultsProductDetail: SuccessResultsProductDetail): String {
            // Every getter returns the id as stored, with no trimming, empty check or fallback.
            return successResultsProductDetail.data.productId
        }

        /**
         * Get the product ID from a preceded-by item.
         *
         * @param precededBy The preceded-by item.
         * @return The product ID.
         */
        fun precededById(precededBy: PrecededBy): String {
            return precededBy.productId
        }

        /**
         * Get the product ID from a superseded-by item.
         *
         * @param supersededBy The superseded-by item.
         * @return The product ID.
         */
        fun supersededById(supersededBy: SupersededBy): String {
            return supersededBy.productId
        }

        /**
         * Get the product ID from a superseded-product item.
         *
         * @param supersedesProduct The superseded-product item.
         * @return The product ID.
         */
        fun supersedesProductId(supersedesProduct: SupersedesProduct): String {
            return supersedesProduct.productId
        }

        /**
         * Get the product ID from a product item's parts data.
         *
         * @param itemPartsListDetailsResult The product item.
         * @return The product ID.
         */
        fun partsProductId(itemPartsListDetailsResult: ProductItem): String {
            // The id comes from the nested part, not from the item itself.
            return itemPartsListDetailsResult.part.productId
        }

        /**
         * Get the product ID from an associated product item.
         *
         * @param productAssociated The associated product item.
         * @return The product ID.
         */
        fun associatedProductId(productAssociated: DetailItem): String {
            return productAssociated.productId
        }

        /**
         * Get the detail product ID from a product search item.
         *
         * @param product The product search item.
         * @return The product ID from the nested product detail.
         */
        fun detailProductId(product: ProductSearchItem): String {
            // The id comes from the nested productDetail, not from the search item itself.
            return product.productDetail.productId
        }
    }
}
