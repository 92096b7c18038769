/*
 * Declares the Room operations on stored claims: read all rows, insert one and return its row id,
 * or update or delete one matched by primary key.
 */
package claims.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.selveno.domain.models.claims.Claim;

import java.util.List;

@Dao
public interface ClaimDao {
    @Query("SELECT * FROM claim")
    List<Claim> getAllClaims();

    @Update
    void updateClaim(Claim claim);

    @Insert
    long insertClaim(Claim claim);

    @Delete
    void deleteClaim(Claim claim);
}
