/*
 * Inflates each view binding under Robolectric and checks, by reflection, that every public View
 * field holds a view with an id which the root resolves to that same instance. A second test
 * builds a root that lacks the expected child and checks that the error names the missing resource
 * id.
 */
package app.ui.binding

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R as AppR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    // An activity's inflater: the map fragment in partial_fragment_container needs one.
    private val inflater = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().layoutInflater

    /**
     * The root defaults to what the binding's getRoot returns and is itself skipped. Every other
     * View field must have an id and be the very view that id finds under the root, so a field
     * bound to a wrong id fails with the field's name.
     */
    private fun checkFields(binding: Any, root: View = binding.javaClass.getMethod("getRoot").invoke(binding) as View) {
        for (field in binding.javaClass.fields.filter { View::class.java.isAssignableFrom(it.type) }) {
            val view = field.get(binding) as View
            if (view === root) continue
            assertNotEquals(field.name, View.NO_ID, view.id)
            assertSame(field.name, view, root.findViewById(view.id))
        }
    }

    @Test
    fun everyBindingInflatesItsLayoutAndBindsEachView() {
        val bindings = listOf(
            CollapsingToolbarBinding.inflate(inflater), ToolbarImageBinding.inflate(inflater),
            FragmentContainerBinding.inflate(inflater), MiniPlayerBinding.inflate(inflater),
            VideoPlayerBinding.inflate(inflater, null, false), YoutubePlayerBinding.inflate(inflater, null, false),
            VideoItemBinding.inflate(inflater, null, false), PlayerControlsBinding.inflate(inflater),
            PlaybackButtonBinding.inflate(inflater, null, false))
        bindings.forEach { checkFields(it) }
        // This binding is made with bind on a view inflated here, and that view is passed in as
        // the root.
        val list = inflater.inflate(AppR.layout.partial_recycler_list, null)
        checkFields(RecyclerListBinding.bind(list), list)
        // Ids written as numbers in the bindings keep their values.
        val controls = bindings[7] as PlayerControlsBinding
        assertEquals(2131361817, controls.seekBar.id)
        assertEquals(2131362891, controls.progressBar.id)
        assertEquals(2131361806, controls.root.id)
    }

    @Test
    fun bindingARootWithoutAViewNamesTheMissingId() {
        val root = RelativeLayout(inflater.context).apply { addView(FrameLayout(context).apply { id = AppR.id.frame_container }) }
        val error = assertThrows(NullPointerException::class.java) { FragmentContainerBinding.bind(root) }
        assertEquals("Missing required view with ID: com.pelnevio.bibleoffline_pt_ra:id/fragment_container", error.message)
    }
}
