/*
 * Holds a container's calculated and real weight, its weight decimals and weight-check settings,
 * with Lombok accessors.
 */
package obvatia.dto.delivery;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DTOContainerWeightInfo {
    private double calculatedWeight;
    private double realWeight;
    private boolean checkProductAndProductSizeWeights;
    private long weightOverrideSystemUserID;
    private int weightDecimals;
}
